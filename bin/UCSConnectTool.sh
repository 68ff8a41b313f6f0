#!/bin/bash
# Runs the connect tool, which says whether the monitoring web service answers with the agent's
# settings; its exit code is the tool's.
SELF=$(readlink -f "$0")
UCS_HOME=${UCS_HOME:-$(cd "$(dirname "$SELF")/.." && pwd)}
export UCS_HOME
exec "${JAVA:-java}" -jar "$UCS_HOME/lib/ucsconnect.jar" "$@"
