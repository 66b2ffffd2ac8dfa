#!/bin/sh
# Installs the UAMS agent with its plugins: downloads the installer from $uams_binary_location and runs it.
# Run by DPA (UAMSServiceImpl) with the environment: ingestion_token, swo_url, uams_binary_location, dpa_home,
# api_key and port (of DPA), logdir and fileName (the log file). The installer runs with the same environment.
# DPA follows the progress through the lines "Downloading MSI installer...", "Completed MSI download.",
# "Download failed. Error message: ..." and "Installing uams client and plugin...", and through the exit code.

log="${logdir}${fileName:-uams.log}"

say() {
    echo "$*"
    echo "$(date '+%Y-%m-%d %H:%M:%S') install: $*" >> "$log" 2>/dev/null
}

installer=$(mktemp) || exit 1
trap 'rm -f "$installer"' EXIT

say "Downloading MSI installer..."
if command -v curl >/dev/null 2>&1; then
    error=$(curl -fsSL -o "$installer" "$uams_binary_location" 2>&1)
elif command -v wget >/dev/null 2>&1; then
    error=$(wget -q -O "$installer" "$uams_binary_location" 2>&1)
else
    error="neither curl nor wget is installed"
    false
fi
if [ $? -ne 0 ]; then
    say "Download failed. Error message: $error"
    exit 1
fi
say "Completed MSI download."

say "Installing uams client and plugin..."
sh "$installer"
status=$?
if [ $status -ne 0 ]; then
    say "Installation failed with exit code $status."
    exit $status
fi
say "UAMS client and plugin installed."
