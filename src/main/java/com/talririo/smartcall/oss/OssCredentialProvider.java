/*
 * Holds one STS token for the OSS client to read: setFederationToken swaps it in, and every
 * getFederationToken returns that same object until the next set.
 */
package com.talririo.smartcall.oss;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;

/**
 * Credential provider that hands out whatever STS token was last set on it. OssHelper creates
 * every OSSClient with one shared instance and copies each fresh per-region token into it.
 */
public class OssCredentialProvider extends OSSFederationCredentialProvider {
    /**
     * Volatile, so a token set on one thread is seen by a reader on another; null before the first
     * set.
     */
    private volatile OSSFederationToken federationToken;

    public void setFederationToken(OSSFederationToken federationToken) {
        this.federationToken = federationToken;
    }

    @Override
    public OSSFederationToken getFederationToken() {
        return federationToken;
    }
}
