#!/bin/bash
# Starts, stops and reports the UCS daemons.
#   ucs-control.sh start|stop|status [ucsagentd|ucsconditiond|ucswatchd]
# Called through a link named after a service (/etc/init.d/ucswatchd -> this script), it acts on
# that service alone, so that "service ucswatchd start|stop|status" works.
SELF=$(readlink -f "$0")
UCS_HOME=${UCS_HOME:-$(cd "$(dirname "$SELF")/.." && pwd)}
export UCS_HOME
JAVA=${JAVA:-java}
NAME=$(basename "$0")
case "$NAME" in
ucsagentd|ucsconditiond|ucswatchd) SERVICES=$NAME ;;
*) SERVICES=${2:-"ucsagentd ucsconditiond ucswatchd"} ;;
esac

jar_of() {
	case "$1" in
	ucsagentd) echo ucsagent.jar ;;
	ucsconditiond) echo ucscondition.jar ;;
	ucswatchd) echo ucswatch.jar ;;
	*) return 1 ;;
	esac
}

# PID of a running daemon: the one in its PID file, if that process runs the daemon's jar.
pid_of() {
	local tmpPID
	tmpPID=$(cat "$UCS_HOME/lock/$1.pid" 2>/dev/null) || return 1
	[ -n "$tmpPID" ] && tr '\0' ' ' 2>/dev/null < "/proc/$tmpPID/cmdline" | grep -q -- "-jar .*$(jar_of "$1")" && echo "$tmpPID"
}

start() {
	local tmpPID
	if tmpPID=$(pid_of "$1"); then
		echo "$1 is already running (pid $tmpPID)"
		return 0
	fi
	cd "$UCS_HOME" && exec setsid nohup "$JAVA" -jar "$UCS_HOME/lib/$(jar_of "$1")" > /dev/null 2>&1 &
	echo "$1 started"
}

stop() {
	local tmpPID i
	if ! tmpPID=$(pid_of "$1"); then
		echo "$1 is not running"
		return 0
	fi
	kill "$tmpPID"
	for i in $(seq 1 60); do
		kill -0 "$tmpPID" 2>/dev/null || break
		sleep 0.5
	done
	kill -0 "$tmpPID" 2>/dev/null && kill -9 "$tmpPID"
	echo "$1 stopped"
}

status() {
	local tmpPID
	if tmpPID=$(pid_of "$1"); then
		echo "$1 is running (pid $tmpPID)"
	elif tmpPID=$(pgrep -o -f -- "-jar $UCS_HOME/lib/$(jar_of "$1")"); then
		# the agent writes its PID file once the watch daemon is up
		echo "$1 is starting (pid $tmpPID)"
	else
		echo "$1 is stopped"
		return 3
	fi
}

case "$1" in
start|stop|status) ;;
*) echo "usage: $NAME start|stop|status [ucsagentd|ucsconditiond|ucswatchd]"; exit 2 ;;
esac
RESULT=0
for tmpService in $SERVICES; do
	if ! jar_of "$tmpService" > /dev/null; then
		echo "unknown service: $tmpService"
		exit 2
	fi
	"$1" "$tmpService" || RESULT=$?
done
exit $RESULT
