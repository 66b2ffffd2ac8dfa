# Uninstalls the UAMS agent with the MSI installer it was installed from. Run by DPA (UAMSServiceImpl).
param(
    [string]$msi_file_location
)

Write-Output "Uninstalling the UAMS agent..."
$process = Start-Process -FilePath "msiexec.exe" -ArgumentList @("/x", "`"$msi_file_location`"", "/qn", "/norestart") -Wait -PassThru
if ($process.ExitCode -ne 0) {
    Write-Output "Uninstall failed with exit code $($process.ExitCode)."
    exit $process.ExitCode
}
Write-Output "UAMS agent uninstalled."
