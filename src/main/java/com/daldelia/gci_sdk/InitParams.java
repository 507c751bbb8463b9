package com.daldelia.gci_sdk;

/**
 * The keys and affiliate defaults that the SDK's caller fills before GCISDK.startSDK.
 */
public class InitParams {
    public String APPSEE_API_KEY;
    public String APPSFLYER_DEV_KEY;
    public String ADVERTISER;
    public String CREFERER;
    public String MISSING_CREFERER;
    public String MISSING_PROFILE_ID;
    public String PROFILE_ID;
    public String SYSTEM_UNAVAILABLE_CREFERER;
    public String SYSTEM_UNAVAILABLE_PROFILE_ID;
    public String ApseePrefix;
}
