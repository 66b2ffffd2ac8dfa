# Hands a new ingestion token to the installed UAMS agent: sets it in the agent's configuration
# (<work folder>\uamsclient.conf, a line ingestion_token=...) and restarts the agent's service when there is one.
# Run by DPA (UAMSServiceImpl).
param(
    [string]$ingestion_token,
    [string]$uams_installation_dir,
    [string]$uams_work_dir
)

$config = Join-Path $uams_work_dir "uamsclient.conf"
Write-Output "Updating the ingestion token of the UAMS agent..."
if (-not (Test-Path $config)) {
    Write-Output "Update failed: the UAMS agent configuration $config is missing."
    exit 1
}
try {
    $lines = @(Get-Content $config | Where-Object { $_ -notlike "ingestion_token=*" }) + "ingestion_token=$ingestion_token"
    Set-Content -Path $config -Value $lines -ErrorAction Stop
    $service = Get-Service -Name "uamsclient" -ErrorAction SilentlyContinue
    if ($service) {
        Restart-Service -Name "uamsclient" -ErrorAction Stop
    }
} catch {
    Write-Output "Update failed: $($_.Exception.Message)"
    exit 1
}
Write-Output "Ingestion token updated."
