#!/bin/sh
# Hands a new ingestion token to the installed UAMS agent: sets it in the agent's configuration
# (<etc folder>/uamsclient.conf, a line ingestion_token=...) and restarts the agent when it has a control program.
# Run by DPA (UAMSServiceImpl) as: uams_update_linux.sh <agent sbin folder> <agent etc folder> <ingestion token>,
# with logdir and fileName (the log file) in the environment.

log="${logdir}${fileName:-uams.log}"

say() {
    echo "$*"
    echo "$(date '+%Y-%m-%d %H:%M:%S') update: $*" >> "$log" 2>/dev/null
}

sbin=$1
config="$2/uamsclient.conf"
token=$3

say "Updating the ingestion token of the UAMS agent..."
if [ ! -f "$config" ]; then
    say "Update failed: the UAMS agent configuration $config is missing."
    exit 1
fi
updated=$(grep -v '^ingestion_token=' "$config"; echo "ingestion_token=$token")
if ! printf '%s\n' "$updated" > "$config"; then
    say "Update failed: cannot write $config."
    exit 1
fi
if [ -x "$sbin/uamsclient" ] && ! "$sbin/uamsclient" restart; then
    say "Update failed: the UAMS agent did not restart."
    exit 1
fi
say "Ingestion token updated."
