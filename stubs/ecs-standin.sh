#!/usr/bin/env bash
# Stand-in for the ECS, the building-automation host that starts the viewer, on the viewer's two named pipes and no
# more: it starts the viewer on <chart.json> with a control pipe and a data pipe, prints each command line that comes
# in, answers PREV, NEXT, DATE:<date> (the command put into the title) and QUAD ("quadrants" flipped) with an update
# of the chart it was given (LEN:<bytes>, then that many bytes of JSON), and on CLOSE closes the data pipe and ends.
set -eu
chart=${1:?usage: stubs/ecs-standin.sh <chart.json>}
jar=$(dirname "$0")/../target/EcsChartViewer.jar
dir=$(mktemp -d)
trap 'rm -rf "$dir"' EXIT
mkfifo "$dir/control" "$dir/data"
java -jar "$jar" "$chart" "$dir/control" "$dir/data" &
exec 3<"$dir/control" 4>"$dir/data"
json=$(cat "$chart")

send() {
    printf 'LEN:%d\n%s' "$(printf %s "$1" | wc -c)" "$1" >&4
}

while IFS= read -r cmd <&3; do
    echo "$cmd"
    case $cmd in
        CLOSE) break ;;
        QUAD)
            if [[ $json =~ \"quadrants\"[[:space:]]*:[[:space:]]*true ]]; then
                json=$(sed -E 's/("quadrants"[[:space:]]*:[[:space:]]*)true/\1false/' <<<"$json")
            elif [[ $json =~ \"quadrants\" ]]; then
                json=$(sed -E 's/("quadrants"[[:space:]]*:[[:space:]]*)false/\1true/' <<<"$json")
            else
                json="{\"quadrants\": true, ${json#*\{}"
            fi
            send "$json" ;;
        PREV | NEXT | DATE:*)
            send "$(sed "0,/\"title\"[[:space:]]*:[[:space:]]*\"/s//&$cmd - /" <<<"$json")" ;;
    esac
done
exec 4>&-
wait
