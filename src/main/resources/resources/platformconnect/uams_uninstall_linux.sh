#!/bin/sh
# Uninstalls the UAMS agent installed in /opt/telletix/uamsclient: stops it when it has a control program
# (sbin/uamsclient) and removes its folder. Run by DPA (UAMSServiceImpl) with logdir and fileName (the log file) in
# the environment.

log="${logdir}${fileName:-uams.log}"
home=/opt/telletix/uamsclient

say() {
    echo "$*"
    echo "$(date '+%Y-%m-%d %H:%M:%S') uninstall: $*" >> "$log" 2>/dev/null
}

say "Uninstalling the UAMS agent..."
if [ ! -d "$home" ]; then
    say "Uninstall failed: the UAMS agent is not installed in $home."
    exit 1
fi
if [ -x "$home/sbin/uamsclient" ] && ! "$home/sbin/uamsclient" stop; then
    say "Uninstall failed: the UAMS agent did not stop."
    exit 1
fi
if ! rm -rf "$home"; then
    say "Uninstall failed: cannot remove $home."
    exit 1
fi
say "UAMS agent uninstalled."
