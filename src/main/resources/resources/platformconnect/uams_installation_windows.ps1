# Installs the UAMS agent with its plugins: downloads the MSI installer from -uams_binary_location into
# %ProgramData%\TelleTix\UAMSClient (where the uninstallation finds it again) and runs it with the settings DPA hands
# over as installer properties. Run by DPA (UAMSServiceImpl), which follows the progress through the lines
# "Downloading MSI installer...", "Completed MSI download.", "Download failed. Error message: ..." and
# "Installing uams client and plugin...", and through the exit code.
param(
    [string]$ingestion_token,
    [string]$dpa_home,
    [string]$api_key,
    [string]$port,
    [string]$uams_binary_location,
    [string]$swo_url
)

$workDir = Join-Path $env:ProgramData "TelleTix\UAMSClient"
New-Item -ItemType Directory -Force -Path $workDir | Out-Null
$msi = Join-Path $workDir "uamsclient.msi"

Write-Output "Downloading MSI installer..."
try {
    Invoke-WebRequest -Uri $uams_binary_location -OutFile $msi -UseBasicParsing -ErrorAction Stop
} catch {
    Write-Output "Download failed. Error message: $($_.Exception.Message)"
    exit 1
}
Write-Output "Completed MSI download."

Write-Output "Installing uams client and plugin..."
$arguments = @("/i", "`"$msi`"", "/qn", "/norestart",
    "INGESTION_TOKEN=`"$ingestion_token`"", "SWO_URL=`"$swo_url`"", "DPA_HOME=`"$dpa_home`"",
    "API_KEY=`"$api_key`"", "PORT=`"$port`"")
$process = Start-Process -FilePath "msiexec.exe" -ArgumentList $arguments -Wait -PassThru
if ($process.ExitCode -ne 0) {
    Write-Output "Installation failed with exit code $($process.ExitCode)."
    exit $process.ExitCode
}
Write-Output "UAMS client and plugin installed."
