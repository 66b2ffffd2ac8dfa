/*
 * Backs the onboarding workflow for the SWO platform. Onboarding state, feature flags and
 * key-value settings are read and written through PlatformConnectOnboardDao, while the URL getters
 * pick stored keys according to the current platformConnectEnv. createSWOAccount resolves the
 * cloud connect base URL, logs the payload and posts it through the shared RestTemplate, turning
 * HTTP failures into domain exceptions. validateToken opens a fresh MetricGrpcClient on
 * tokenValidationPort for each call. setPlatformConnectEnv must run before any environment-based
 * URL method, since those switch on the field it sets.
 */
package com.telletix.dpa.plugin.platformconnect;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.telletix.dpa.plugin.platformconnect.dao.PlatformConnectOnboardDao;
import com.telletix.dpa.plugin.platformconnect.domain.CountryResult;
import com.telletix.dpa.plugin.platformconnect.domain.PcFeature;
import com.telletix.dpa.plugin.platformconnect.domain.PlatformConnectEnvironment;
import com.telletix.dpa.plugin.platformconnect.domain.PlatformConnectOnboardCreate;
import com.telletix.dpa.plugin.platformconnect.domain.SWOAccountCreate;
import com.telletix.dpa.plugin.platformconnect.domain.SWOAccountCreateResponse;
import com.telletix.dpa.plugin.platformconnect.domain.TokenStatus;
import com.telletix.dpa.plugin.platformconnect.exceptions.PlatformConnectGenericException;
import com.telletix.dpa.plugin.platformconnect.exceptions.SWOAccessException;
import com.telletix.dpa.plugin.platformconnect.exceptions.SWOAccountCreationException;
import com.telletix.dpa.plugin.platformconnect.grpc.MetricGrpcClient;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

@Service
public class PlatformConnectOnboardServiceImpl implements PlatformConnectOnboardService {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlatformConnectOnboardServiceImpl.class);
    private static final String CLOUD_CONNECT_ACTIVATE_ENDPOINT = "/activate";
    @NotNull
    private final PlatformConnectOnboardDao platformConnectOnboardDao;
    /**
     * Classpath JSON that is parsed into a CountryResult on every getAllCountries call; nothing is
     * cached.
     */
    @Value("classpath:/resources/platformconnect/countries.json")
    private Resource countryFile;
    /**
     * Null until setPlatformConnectEnv is called; getEnvBasedUrl switches on it, and a switch on a
     * null enum throws NullPointerException.
     */
    private PlatformConnectEnvironment platformConnectEnv;
    /**
     * gRPC port for token validation, 443 unless setTokenValidationPort replaces it; it is read on
     * each validateToken call, so a change applies to the next validation.
     */
    private int tokenValidationPort = 443;
    private final RestTemplate restTemplate;


    public PlatformConnectOnboardServiceImpl(@NotNull final PlatformConnectOnboardDao platformConnectOnboardDao,
                                             RestTemplate restTemplate) {
        this.platformConnectOnboardDao = platformConnectOnboardDao;
        this.restTemplate = restTemplate;
    }

    @Override
    public boolean isPCOnboard() {
        return platformConnectOnboardDao.isPCOnboard();
    }

    public void updatePCOnboardInfo(PlatformConnectOnboardCreate platformConnectOnboardCreate) {
        platformConnectOnboardDao.updatePCOnboardInfo(platformConnectOnboardCreate);
    }

    public void resetPCOnboardInfo() {
        platformConnectOnboardDao.resetPCOnboardInfo();
    }

    public void deletePCInfo() {
        platformConnectOnboardDao.deletePCInfo();
    }

    public String getIngestionToken(){
        return platformConnectOnboardDao.getValueByKey("SWO_INGESTION_TOKEN");
    }

    public void updateFinalOnBoardStatus(boolean status){
        platformConnectOnboardDao.updatePCOnBoardStatus(status);
    }

    /**
     * Throws PlatformConnectGenericException without sending anything when no cloud connect URL is
     * stored for the current environment; otherwise posts to the base URL with /activate appended,
     * so a stored base B becomes B/activate.
     */
    public SWOAccountCreateResponse createSWOAccount(SWOAccountCreate accountCreate) {
        final String cloudConnectBaseUrl = getCloudConnectBaseUrl();
        if (cloudConnectBaseUrl == null) {
            throw new PlatformConnectGenericException("Cloud Connect Base URL is not defined.");
        }
        LOGGER.trace("SWO account creation request.");
        printAPIPayload(accountCreate);
        return invokePost(cloudConnectBaseUrl + CLOUD_CONNECT_ACTIVATE_ENDPOINT, SWOAccountCreateResponse.class,
                accountCreate).getBody();
    }

    /**
     * Serializes the object with a new Gson instance and writes the JSON to the trace log; the
     * request itself is not changed.
     */
    private void printAPIPayload(Object obj) {
        Gson gson = new Gson();
        String payload = gson.toJson(obj);
        LOGGER.trace("payload : {}", payload);
    }

    public List<PcFeature> getPcFeatures() {
        return platformConnectOnboardDao.getPcFeatures();
    }

    public PcFeature updatePcFeature(final PcFeature feature) {
        return platformConnectOnboardDao.updatePcFeature(feature);
    }


    /**
     * Wraps the POST so callers see only domain exceptions: a 4xx or 5xx response becomes
     * SWOAccountCreationException carrying the status code and response body, and any other
     * exception from RestTemplate becomes SWOAccessException with only its message.
     */
    private <T> ResponseEntity<T> invokePost(String url, Class<T> clazz, SWOAccountCreate body) {
        try {
            return restTemplate.postForEntity(url, body, clazz, new Object[0]);
        } catch (HttpServerErrorException | HttpClientErrorException e) {
            throw new SWOAccountCreationException(e.getStatusCode(), e.getResponseBodyAsString());
        } catch (Exception e) {
            throw new SWOAccessException(e.getMessage());
        }
    }

    /**
     * Parses the bundled country list on every call with a new ObjectMapper; a missing file or
     * malformed JSON (Jackson parse errors are IOExceptions) surfaces as
     * PlatformConnectGenericException wrapping the cause.
     */
    public CountryResult getAllCountries() {
        LOGGER.trace("inside get all countries retrieval.");
        try {
            final ObjectMapper objectMapper = new ObjectMapper();
            return objectMapper.readValue(countryFile.getInputStream(), CountryResult.class);
        } catch (IOException e) {
            throw new PlatformConnectGenericException("Failed to read countries from the JSON file. ", e);
        }
    }

    public String getSwoOrgId() {
        return platformConnectOnboardDao.getValueByKey("SWO_ORG_ID");
    }

    public String getSWOGlobalAccessClusterUrl() {
        LOGGER.trace("inside swo global access cluster url retrieval.");
        String cloudProvider = platformConnectOnboardDao.getValueByKey("SWO_CLOUD_PROVIDER_ID");
        // A missing provider falls back to na-01 here, whereas getSWOBaseUrl throws in the same
        // case.
        if (cloudProvider == null) {
            cloudProvider = "na-01";
        }
        String swoUrl = PlatformConnectUrlUtils.getSWOGlobalAccessClusterUrl(cloudProvider, platformConnectEnv);
        LOGGER.info("PC env  is {}. returning URL. {}", platformConnectEnv, swoUrl);
        return swoUrl;
    }

    public String getSWOLicenseAgreementUrl() {
        LOGGER.trace("inside swo license agreement retrieval.");
        return platformConnectOnboardDao.getValueByKey("SWO_LICENSE_AGREEMENT_URL");
    }

    @Override
    public String getUAMSBinaryUrlForOS(boolean isWindows) {
        LOGGER.trace("inside uams binary url retrieval.");
        String binaryUrl;
        if (isWindows) {
            binaryUrl = getEnvBasedUrl("SWO_UAMS_DEV_WINDOWS_BINARY_URL", "SWO_UAMS_PROD_WINDOWS_BINARY_URL",
                    "SWO_UAMS_STG_WINDOWS_BINARY_URL");
        } else {
            binaryUrl = getEnvBasedUrl("SWO_UAMS_DEV_LINUX_BINARY_URL", "SWO_UAMS_PROD_LINUX_BINARY_URL", "SWO_UAMS_STG_LINUX_BINARY_URL");
        }
        LOGGER.info("DPA configured in {}. returning binary url for env {} as {}", isWindows ? "Windows" : "Linux", platformConnectEnv, binaryUrl);
        return binaryUrl;
    }

    /**
     * Returns the stored value of one of three keys: DEVELOPMENT reads the dev key, STAGE the
     * staging key, and any other environment the production key. Arguments come in dev, prod,
     * stage order, unlike the case order. For example, getUAMSBinaryUrlForOS(true) in STAGE reads
     * SWO_UAMS_STG_WINDOWS_BINARY_URL.
     */
    private String getEnvBasedUrl(final String swoUamsDevUrl, final String swoUamsProdUrl, final String swoUamsStgUrl) {
        String url;
        switch (platformConnectEnv) {
            case DEVELOPMENT:
                url = platformConnectOnboardDao.getValueByKey(swoUamsDevUrl);
                break;
            case STAGE:
                url = platformConnectOnboardDao.getValueByKey(swoUamsStgUrl);
                break;
            default:
                url = platformConnectOnboardDao.getValueByKey(swoUamsProdUrl);
        }
        return url;
    }

    @Override
    public String getSWOBaseUrl() {
        LOGGER.trace("inside swo base url retrieval.");
        String cloudProvider = platformConnectOnboardDao.getValueByKey("SWO_CLOUD_PROVIDER_ID");
        // No default provider here: a missing SWO_CLOUD_PROVIDER_ID entry throws before any URL is
        // built.
        if (cloudProvider == null) {
            throw new PlatformConnectGenericException("cloud provider entry is not found.");
        }
        // Lowercased only for the log; PlatformConnectUrlUtils receives the value as stored.
        LOGGER.info("configured data center : {}", cloudProvider.toLowerCase());
        String swoBaseUrl = PlatformConnectUrlUtils.getSWOBaseUrl(cloudProvider, platformConnectEnv);
        LOGGER.info("SWOBaseURL for {} : {}", platformConnectEnv, swoBaseUrl);
        return swoBaseUrl;
    }

    @Override
    public String getCloudConnectBaseUrl() {
        LOGGER.trace("inside cloud connect base url retrieval.");
        String cloudConnectBaseUrl = getEnvBasedUrl("SWO_CLOUD_CONNECT_DEV_BASE_URL", "SWO_CLOUD_CONNECT_PROD_BASE_URL", "SWO_CLOUD_CONNECT_STG_BASE_URL");
        LOGGER.info("Pc Env is {}. and url is {}", platformConnectEnv, cloudConnectBaseUrl);
        return cloudConnectBaseUrl;
    }

    /**
     * Reports the outcome as a TokenStatus instead of throwing: a null server URL, or any
     * exception from the gRPC call, gives FALSE with a reason, and only a call that returns
     * normally gives TRUE.
     */
    public TokenStatus validateToken(final String token, final String serverUrl) {

        if (serverUrl == null) {
            LOGGER.info("server url is null ");
            return new TokenStatus(Boolean.FALSE, "Token validation server not defined.");
        }

        // A new client for each call, shut down in the finally block, so no client outlives one
        // validation.
        MetricGrpcClient client = new MetricGrpcClient(serverUrl, tokenValidationPort);
        try {
            client.validateToken(token);
        } catch (Exception e) {
            LOGGER.error("Exception occurred during token validation.", e.getCause());
            return new TokenStatus(Boolean.FALSE, "Token cannot be validated.");
        } finally {
            try {
                // Shutdown runs on both the success and failure paths; an InterruptedException
                // here is only logged and leaves the returned status unchanged.
                client.shutdown();
            } catch (InterruptedException e) {
                LOGGER.error("InterruptedException occurred while shutdown.", e.getCause());
            }
        }
        return new TokenStatus(Boolean.TRUE, "Token successfully validated.");
    }

    /**
     * Converts the text with PlatformConnectEnvironment.fromString; this must happen before the
     * environment-based URL getters, which read the resulting field.
     */
    public void setPlatformConnectEnv(String env) {
        platformConnectEnv = PlatformConnectEnvironment.fromString(env);
        LOGGER.info("Platform Connect Environment value is set to : {} ", platformConnectEnv);
    }

    public void setTokenValidationPort(int port) {
        tokenValidationPort = port;
    }


    /**
     * Unlike getSWOBaseUrl, returns the stored provider as it is, null included, with no default
     * and no exception.
     */
    public String getCloudProviderId() {
        LOGGER.trace("fetching CloudProviderId.");
        String providerId = platformConnectOnboardDao.getValueByKey("SWO_CLOUD_PROVIDER_ID");
        LOGGER.trace("CloudProviderId providerId : {}", providerId);
        return providerId;
    }
}
