#!/usr/bin/env bash
# Stand-in for the printer that the ECS's machine prints to: Debian's CUPS with its PDF printer driver. It installs
# cups, cups-bsd (Java prints through lpr) and printer-driver-cups-pdf, starts cupsd, and adds a queue named PDF as
# the default printer. Pages printed with the viewer's Print button land as PDF files in ~/PDF. Run it as root.
set -e
apt-get update -qq
DEBIAN_FRONTEND=noninteractive apt-get install -y -qq cups cups-bsd printer-driver-cups-pdf
pgrep -x cupsd >/dev/null || cupsd
lpadmin -p PDF -E -v cups-pdf:/ -P /usr/share/ppd/cups-pdf/CUPS-PDF_opt.ppd
lpadmin -d PDF
