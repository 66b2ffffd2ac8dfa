-- Platform Connect. CNS_CONFIG (the notification channels) is created with the contacts (020_management.sql).
-- FEATURES: the Platform Connect features the user turns on and off.
CREATE TABLE IF NOT EXISTS FEATURES (Id INT NOT NULL PRIMARY KEY, Name VARCHAR(200) NOT NULL, Description VARCHAR(1000), Enabled BOOLEAN NOT NULL DEFAULT FALSE, UNIQUE KEY FEATURES_NAME (Name));
INSERT IGNORE INTO FEATURES (Id, Name, Description, Enabled) VALUES (1, 'TelleTix Notification Services', 'Send alert notifications to the notification channels configured on the platform', FALSE);
-- WORK: the entries handed to the Platform Connect plugin (Type SEND_CNS_ALERT, SEND_CNS_TEST_ALERT, DELETE_AGENT;
-- Params the content as JSON); the plugin moves Status on from NEW.
CREATE TABLE IF NOT EXISTS WORK (Id INT NOT NULL PRIMARY KEY, Type VARCHAR(50) NOT NULL, Params MEDIUMTEXT, Status VARCHAR(20) NOT NULL, StartTimeUtc DATETIME NOT NULL, StatusTimestampUtc DATETIME NOT NULL, PlatformTransactionKey VARCHAR(36), INDEX WORK_STATUS (Status));
-- Onboarding state and platform settings, read by key and only updated: every key needs its row. The URLs of each
-- environment (DEV, STG, PROD) are set where DPA is deployed.
INSERT IGNORE INTO CONPRM (P, V) VALUES
    ('ON_BOARDING_STATUS', 'false'),
    ('SWO_CLOUD_PROVIDER_ID', NULL),
    ('SWO_INGESTION_TOKEN', NULL),
    ('SWO_ORG_ID', NULL),
    ('SWO_DPA_API_KEY_ID', NULL),
    ('SWO_LICENSE_AGREEMENT_URL', NULL),
    ('SWO_CLOUD_CONNECT_DEV_BASE_URL', NULL),
    ('SWO_CLOUD_CONNECT_STG_BASE_URL', NULL),
    ('SWO_CLOUD_CONNECT_PROD_BASE_URL', NULL),
    ('SWO_UAMS_DEV_LINUX_BINARY_URL', NULL),
    ('SWO_UAMS_DEV_WINDOWS_BINARY_URL', NULL),
    ('SWO_UAMS_STG_LINUX_BINARY_URL', NULL),
    ('SWO_UAMS_STG_WINDOWS_BINARY_URL', NULL),
    ('SWO_UAMS_PROD_LINUX_BINARY_URL', NULL),
    ('SWO_UAMS_PROD_WINDOWS_BINARY_URL', NULL);
