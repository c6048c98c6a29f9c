#!/bin/bash
# Starts the stand-in Wi-Fi audio module (Module.java) in a network namespace of its own, joined
# to this host by a veth pair, because the app binds its UDP socket to the port it sends to.
# Run as root.
#   start.sh           module in the foreground until Ctrl-C / TERM
#   start.sh CMD ARGS  module in the background (output in target/module.log); runs CMD with
#                      MODULE_IP and MODULE_LOG set, then exits with CMD's status
IP=/usr/sbin/ip
DIR=$(cd "$(dirname "$0")" && pwd)
NS=audiomod$$ VH=amh$$ VM=amm$$ NET=10.199.$(($$ % 250))
MODULE_IP=$NET.2
PID= MADE=

cleanup() {
	[ -n "$PID" ] && kill "$PID" 2>/dev/null && wait "$PID" 2>/dev/null
	if [ -n "$MADE" ]; then
		$IP link del "$VH" 2>/dev/null
		$IP netns del "$NS"
	fi
}
trap cleanup EXIT
trap 'exit 130' INT
trap 'exit 143' TERM

if ! $IP netns add "$NS"; then
	echo "start.sh: cannot make network namespace $NS (root and iproute2 needed)" >&2
	exit 1
fi
MADE=1
$IP link add "$VH" type veth peer name "$VM" netns "$NS" &&
	$IP addr add "$NET.1/30" dev "$VH" && $IP link set "$VH" up &&
	$IP -n "$NS" addr add "$MODULE_IP/30" dev "$VM" && $IP -n "$NS" link set "$VM" up &&
	$IP -n "$NS" link set lo up || { echo "start.sh: cannot set up veth $VH" >&2; exit 1; }

if [ $# -eq 0 ]; then
	$IP netns exec "$NS" java "$DIR/Module.java" > >(trap '' INT; while IFS= read -r line; do
		printf '%s\n' "$line"
		[[ $line == READY* ]] && echo "module address: $MODULE_IP"
	done) 2>&1 &
	PID=$!
	wait "$PID"
	exit
fi

mkdir -p target && : > target/module.log || exit 1
MODULE_LOG=$(cd target && pwd)/module.log
$IP netns exec "$NS" java "$DIR/Module.java" >> "$MODULE_LOG" 2>&1 &
PID=$!
for ((i = 0; i < 600; i++)); do
	grep -q '^READY' "$MODULE_LOG" && break
	kill -0 "$PID" 2>/dev/null && sleep 0.1 && continue
	echo "start.sh: module did not start, see $MODULE_LOG" >&2
	exit 1
done
grep -q '^READY' "$MODULE_LOG" || { echo "start.sh: module not ready after 60 s" >&2; exit 1; }
echo "module address: $MODULE_IP"
export MODULE_IP MODULE_LOG
"$@"
exit
