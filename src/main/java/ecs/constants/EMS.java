/*
 * Gathers the application's shared constants in one class with no methods: file-system locations,
 * capacity limits, layout sizes, security levels, interface text, page and data file names, and
 * small integer codes for menus, ports and search direction. Other classes read the fields
 * directly. Each primitive and String field is a compile-time constant, so javac copies its value
 * into every class that uses it, and a change here reaches those classes only when they are
 * recompiled too. The two String arrays are read at run time instead.
 */
package ecs.constants;

@SuppressWarnings({"MagicNumber", "StaticMethodOnlyUsedInOneClass", "AbstractClassWithoutAbstractMethods", "SameReturnValue"})
public class EMS {
    // As a constant false, an if (USE_SERVLETS) branch in any reader can be dropped at compile
    // time, so switching it means rebuilding those readers.
    public static final boolean USE_SERVLETS = false;

    // directory paths
    public static final String BACKUP = "backup";
    public static final String DOCUMENT_ROOT = "/var/www/html";    // path to Apache document root
    public static final String ECS_NAME = "Northwind Building Automation";
    public static final String EDITIFCFGETH = "EditIfcfgEth";       // network config backup dir
    // Unlike BACKUP and EDITIFCFGETH, this name already ends with a separator, so joining it to a
    // file name needs none added.
    public static final String EMAILS = "emailAddresses/";
    public static final String ERROR_LOG = "/var/spool/ecs/ecsRemoteErrs";  // applet-server error log file
    public static final String HOME = "/usr/marorl/";
    // Joining two constants is folded at compile time; HOME ends with a separator, so BIN is its
    // bin subdirectory, also ending with a separator.
    public static final String BIN = HOME + "bin/";
    public static final String LOCALHOST = "localhost";
    public static final String SYS_COMMAND = "system-command";
    public static final String SYS_CONFIG = "system-config";
    public static final String SCP_GUI = "printer";
    public static final String SCN_GUI = "network";
    public static final String SESSREG = "/usr/bin/X11/sessreg";
    public static final String SESSREG6 = "/usr/bin/sessreg";
    public static final String TTYTYPE = "/etc/ttytype";
    public static final String UTIL_CMD = "/var/tmp/sys_disp";    // display data blind dump

    public static final String CK_PASSWD = "ckPasswd";

    // miscellaneous
    public static final int AMP_TRIGGER = 9;
    public static final int BUTTON_HEIGHT = 25;
    public static final int LABEL_HEIGHT = 16;
    public static final int DOW_DATE_WIDTH = 240;     // the width of the day of week/date display
    public static final int DEFAULT_STATUS_DELAY = 10000;   // default time for transient status-bar msgs
    public static final int MIN_STATUS_DELAY = 1000;    // minimum time for transient status-bar msgs
    // ERROR shares -1 with SENSOR_UNUSED, so -1 alone does not show which of the two was meant.
    public static final int ERROR = -1;
    // Multiply a flow in liters per second by this: 10 L/s × 2.1192 gives about 21.19 CFM. The
    // cast is required because the literal is a double and Java will not narrow it to float
    // implicitly.
    public static final float CFM_LPS = (float) 2.1192; // to convert liters-per-second to CFMs
    public static final String LPSTAT_PREFIX = "LPS_";
    public static final int OK = 0;
    public static final int MAX_2100_MODEL = 40;
    public static final int MAX_CTRL_PROG = 16;
    // MAX_CTR_GRPS × MAX_CTRS_IN_GRP = 34 × 17 = 578, matching this total.
    public static final int MAX_COUNTERS = 578;
    public static final int MAX_CTR_GRPS = 34;
    public static final int MAX_CTRS_IN_GRP = 17;
    public static final int MAX_MODULE = 241;
    public static final int MAX_NODES = 48;
    public static final int MAX_PACK_INT = 7499;
    public static final int MAX_PORTS = 9;
    public static final int MAX_SUBNETS = 127;
    public static final int MAX_TIMECLOCK = 1296;   // 18*72
    public static final int MAX_CONTROLLERS = 72;
    public static final int MAX_MUX_MODULE = 241;
    public static final int MAX_PGR_DEVICES = 10;
    // MAX_PT_GROUPS × MAX_PTS_GRP = 36 × 36 = 1296, the same as MAX_POINTS.
    public static final int MAX_PT_GROUPS = 36;
    public static final int MAX_PTS_GRP = 36;
    public static final int MAX_POINTS = 1296;      // 18*72
    public static final int MAX_RELAYS = 960;
    public static final int MAX_RLY_MODULES = 240;
    public static final int MAX_SNSR_GRPS = 624;
    public static final int MAX_SNSRS_GRP = 18;
    public static final int MAX_SENSORS = 7488;
    public static final int MAX_SYSTEMS = 72;
    public static final int MAX_TOWER_LOOPS = 6;
    public static final int MAX_VLV_GRPS = 36;
    public static final int MAX_VLVS_GRP = 36;
    public static final int MAX_VALVES = 749;
    public static final int MAX_WEEKS = 9;
    public static final int MIN_PACK_INT = -749;
    public static final int MIN_WIDTH = 620;
    public static final int NAMLEN = 14;

    // As a char it joins int arithmetic with code 48, so for example (char) (PACKED_OFFSET + 7) is
    // '7'.
    public static final char PACKED_OFFSET = '0';

    // sizes for standard windows
    public static final int PREF_HEIGHT = 600;
    // PREF_WIDTH exceeds MIN_WIDTH by 170, giving a preferred window of 790 × 600.
    public static final int PREF_WIDTH = 790;
    public static final int ROCKY9 = 5;

    // search values
    public static final int SEARCH_DAYS = 30;

    // security levels - access to these menu items based on login security level
    public static final int SECLVL_INSTALL = 4;
    // Levels rise by one from SECLVL_GUEST 0 to SECLVL_INSTALL 4, so a plain comparison such as
    // level >= SECLVL_SUPER orders them.
    public static final int SECLVL_MANAGER = 3;
    public static final int SECLVL_SUPER = 2;
    public static final int SECLVL_WORK = 1;
    public static final int SECLVL_GUEST = 0;

    // interval-selection prompt text
    public static final String SELECT_START_DATE_TXT = "Select Start Date";
    public static final String SELECT_STOP_DATE_TXT = "Select Stop Date";
    // SENSOR_UNUSED is -1 and the three outputs follow as 0, 1 and 2, so any non-negative value
    // here selects one of them.
    public static final int SENSOR_UNUSED = -1;
    public static final int SENSOR_OUT_DB = 0;
    public static final int SENSOR_OUT_RH = 1;
    public static final int SENSOR_OUT_WB = 2;
    public static final int SITE_NAME_LEN = 25;
    public static final String TEMP_FILENAME_HERE = "_temp_filename_here_";
    public static final int TIME_T_LEN = 8;
    public static final int TOMCAT_PORT = 1977;
    // 65535 is 2^16 - 1, the largest unsigned 16-bit value; Java has no unsigned short, so it is
    // held in an int.
    public static final int USHRT_MAX = 65535;

    // common tooltip text
    public static final String ALARMS_TOOLTIP = "click to display alarm utility";
    public static final String BY_USER = " by user ";

    // for About dialog
    public static final String APACHE = "<html><center>This product includes software developed by the<br>Apache Software Foundation (http://www.apache.org/).</center></html>";
    // The Unicode escape keeps the source text ASCII.
    public static final String COPYRIGHT = "Portions Copyright \u00a9 1985-2023 Northwind Building Automation, Inc.  All Rights Reserved.";

    // miscellaneous
    public static final String ECS_SERVER = "ECS_Server_";
    public static final String ERROR_TXT = "error";
    public static final String INVALID_ENTRY_TXT = "Invalid Entry";
    public static final String LOADING_TXT = "loading...";
    public static final String LOGOFF_STATUSBAR_TXT = "Auto-logoff in:";
    public static final String LOGOFF_WARNING = "click OK to prevent auto-logoff";
    public static final int LOGOFF_WARNING_SECS = 60;

    // common button text
    public static final String LOGOFF_TXT = "Log Off";
    public static final String LOGOFF_TOOLTIP = "log off and display login screen";
    public static final String MAIN_MENU_TXT = "Main Menu";
    // The html prefix and two br tags make an HTML-capable component show this as three lines.
    public static final String NO_COMM = "<html>Communications to EMS computer failed,<br>check network/internet connection or reboot EMS computer<br>then restart browser.</html>";
    public static final String NUMLOCK_MSG = "The [Num Lock] light must be on to use the number keys on the right.";
    public static final String NO_ENTRY_STRING = "----";
    public static final String NO_PASSWORD = "NONE";            // not to be confused with null
    public static final String OVERRIDE_TXT = "Override...";
    public static final String OVERRIDE_TOOLTIP = "choose or cancel override";

    // parameter names, etc.
    public static final String PARAMETER_KEEPALIVE = "KEEP_ALIVE";
    public static final String PARAMETER_LOGOFF = "LOGOFF";
    public static final String PARAMETER_USERNAME = "USER";
    public static final String PRINT_TXT = "Print...";
    public static final String PRINT_TOOLTIP = "print this screen";
    // Three separate strings in index order, unlike the single-string messages that break lines
    // with br markup.
    public static final String[] RESTART_NETWORK_MESSAGE = new String[]{"Restart local area network connections",
      "after configuration changes", "(users connected by LAN may be disconnected)"};
    public static final String RESTART_NETWORK_TXT = "Restart Network Connections";
    public static final String SERVLET = "ECS_Servlet";
    public static final String STATUS_DELAY = "statusDelay";
    public static final String TUI_TXT = "Text Window";
    public static final String TUI_TOOLTIP = "Open a Text User Interface Window";
    public static final String TZ_CHANGED_REBOOT = "The system must be rebooted if the time zone was changed.";

    // common button text and tooltips
    public static final String XFER_TXT = "Copy Schedule...";
    // Two br-separated lines when shown by a component that renders HTML.
    public static final String XFER_TOOLTIP = "<html>copy this schedule to selected points and/or days<br>(hold [Ctrl] to select points or day tabs)</html>";


    // ---------------------------------------------------------------------------
    // SUBDIRECTORIES
    // ---------------------------------------------------------------------------
    public static final String IMAGES_DIR = "images";
    public static final String TEMP_DIR = "temp";       // where temp files live

    public static final String CANT_CK_PWD = "Unable to check user name and password";
    public static final String PREVIOUS_GROUP = "Previous Group";
    public static final String NEXT_GROUP = "Next Group";
    // INDEX and MAIN_MENU are bare file names with no directory part, like the HTML_ names that
    // follow.
    public static final String INDEX = "index.shtml";
    public static final String MAIN_MENU = "mainMenu.shtml";
    public static final String HTML_ALARMS = "Alarms.html";
    public static final String HTML_CHILLER = "Chillers.html";
    public static final String HTML_CLASSIC = "Classic.html";
    public static final String HTML_CTRL = "Controllers.html";
    public static final String HTML_LONMODS = "LonMods.html";
    public static final String HTML_METERS = "Meters.html";
    public static final String HTML_MISC = "Misc.html";
    public static final String HTML_POINTS = "Points.html";
    public static final String HTML_REPORTS = "Reports.html";
    public static final String HTML_SENSORS = "Sensors.html";
    public static final String HTML_SYSDISP = "SysDisplay.html";
    public static final String HTML_TRENDS = "TrendlogConfig.html";
    public static final String HTML_UTIL = "Util.html";
    public static final String HTML_VALVES = "Valves.html";
    public static final String HTML_WEEK = "WeekSchedule.html";

    // menu model constants
    public static final int MM_PID815X = 0;
    // The MM_ codes run from 0 to 7 without gaps, so they can index an array of eight entries.
    public static final int MM_STEP815X = 1;
    public static final int MM_STEP8114 = 2;
    public static final int MM_815XHC = 3;
    public static final int MM_8114H5XC = 4;
    public static final int MM_STEP8117 = 5;
    public static final int MM_FINE8168 = 6;
    public static final int MM_8168HC = 7;

    // Entries line up with the PORT_TYPE codes: PORT_TYPE_TXT[PORT_TYPE.LON] is index 2, "LON"; a
    // code outside 0 to 3 throws ArrayIndexOutOfBoundsException.
    public static final String[] PORT_TYPE_TXT = new String[]{"NONE", "CCN", "LON", "MUX"};

    // menu bar constants
    public static final int UMAINMENU = 1;
    // Menu bar codes start at 1, not 0.
    public static final int UTIMEKEEP = 2;
    public static final int UALARMS = 3;
    public static final int UCTRLPTS = 4;
    public static final int UCTRLERS = 5;
    public static final int USENSORS = 6;
    public static final int UTRENDS = 7;
    public static final int UPRTSCRN = 8;
    public static final int USYSTEMS = 9;
    public static final int UCHILLERS = 10;
    public static final int UTOWERS = 11;
    public static final int UVALVES = 12;
    public static final int UMETERS = 13;
    public static final int UREPORTS = 14;
    public static final int URELAYS = 15;
    public static final int UMENU2 = 16;
    public static final int UADDUSER = 17;
    public static final int UCOUNTERS = 18;
    public static final int ULIGHTS = 19;
    // ULON holds 15, the same as URELAYS, so one switch cannot use both as separate case labels.
    public static final int ULON = 15;
    public static final int UTGRAPHS = 21;
    public static final int UTERMDMD = 22;

    // file names
    public static final String FALALOG = "alalog";
    // Bare file names with no directory; FCHGFLG, FCNTRF and FPTCHG hold the same text, so all
    // three refer to one file name.
    public static final String FCHGFLG = "chgflg";
    public static final String FCHINFO = "chilinfo";
    public static final String FCHSVG = "chilsvgs";
    public static final String FCNTRF = "chgflg";
    public static final String FCNTRL = "cntrlr";
    public static final String FMTHCHIL = "months_chil";
    public static final String FMTHS_DATA = "months_data";
    public static final String FMTRINF = "mtrinfo";
    public static final String FMTRST = "mtrstat";
    public static final String FOVRD = "override";
    public static final String FPRALARM = "pralarm";
    public static final String FPRINTER = "printer";
    public static final String FPRTSW = "printswitch";
    public static final String FPTALRM = "ptalrm";
    public static final String FPTCHG = "chgflg";
    public static final String FPTGRP = "ptgrp";
    public static final String FPTINF = "ptinfo";
    public static final String FPTSTA = "ptstat";
    public static final String FSYSTMS = "systms";
    public static final String FTOWINFO = "towinfo";
    public static final String FTRINFO = "trinfo";
    public static final String FVLVINFO = "valinfo";
    public static final String FVLVSTAT = "valstat";
    public static final String FWEEK = "week";
    public static final String RLYMOD = "rlymd";
    public static final String RLYSTAT = "rlyst";

    public static final String SITE = "site";

    public static final String PRTDMD = "fx286dmd";     // static screen dump for printer
    public static final String PRTLOGS = "fx286logs";

    public static final String TERMDMD = "term_dmd";    // static screen dump for terminal
    public static final String TERMLOGS = "trendlogs";

    // Interface fields are implicitly public, static and final; the values -1, 0 and 1 work as
    // signs, so a step of 5 times BACK gives -5, times NONE gives 0.
    public interface SEARCH_DIRECTION {
        int BACK = -1;
        int NONE = 0;
        int FORWARD = 1;
    }

    // Codes 0 to 3 match positions in PORT_TYPE_TXT, so a new type needs an array entry at the
    // same index.
    public interface PORT_TYPE {
        int NONE = 0;
        int CCN = 1;
        int LON = 2;
        int MUX = 3;
    }

}
