// Stand-in for the ad mediation SDK's device metadata (not the real SDK): an advertising id made
// once per run, a random UUID, given out only when personal information may be collected.
package com.erasuper.common;

import java.util.UUID;

public class ClientMetadata {
    private static ClientMetadata instance;
    private final EraSuperIdentifier identifier = new EraSuperIdentifier();

    public static synchronized ClientMetadata getInstance() {
        if (instance == null) {
            instance = new ClientMetadata();
        }
        return instance;
    }

    public EraSuperIdentifier getEraSuperIdentifier() {
        return identifier;
    }

    public static class EraSuperIdentifier {
        private final AdvertisingId advertisingInfo = new AdvertisingId(UUID.randomUUID().toString());

        public AdvertisingId getAdvertisingInfo() {
            return advertisingInfo;
        }
    }

    public static class AdvertisingId {
        private final String id;

        AdvertisingId(String id) {
            this.id = id;
        }

        public String getIdentifier(boolean canCollectPersonalInformation) {
            return canCollectPersonalInformation ? id : "";
        }
    }
}
