package fr.evrenex.cansso.sdkandroid;

import android.content.Context;

import fr.evrenex.cansso.sdkandroid.util.SdkUtils;

/**
 * Bean that stores whole PASS login configurations.
 */

public class PassSdkConfig {
    /**
     * Target platform environments
     */
    public enum Platform {
        /** Production environment */
        PROD,
        /** Pre-production environment */
        PREPROD,
        INT,
        ILEX
    }

    /**
     * PASS configuration types related to the backend that needs to be used
     *
     * Each app type is associated to a API base URL and a theme
     */
    public enum AppType {
        /** MyCanalPlay theme */
        CANALPLAY("passSdk.pass.base.url.%ENV%", "mob_cplay"),
        /** MyCanal France theme */
        MYCANAL_FRANCE("passSdk.pass.base.url.%ENV%", "mob"),
        /** MyCanal France theme, version 2 */
        MYCANAL_FRANCE_V2("passSdk.pass.base.url.%ENV%", "mobv2"),
        /** MyCanal Suisse theme */
        MYCANAL_SUISSE("passSdk.suisse.base.url.%ENV%", "mobch"),
        /** MyCanal C.O.S. theme */
        MYCANAL_COS("passSdk.cos.base.url.%ENV%", "mob_cos"),
        /** D8 theme */
        D8("passSdk.pg.base.url.%ENV%", "mob_d8");

        /**
         * This holds a resource key with an %ENV% placeholder, not a URL. getBaseUrl resolves it
         * for the current environment.
         */
        private final String mBaseUrl;
        private final String mTheme;

        /**
         * Several app types share a resource key and differ only by theme.
         */
        AppType(String resName, String theme) {
            this.mBaseUrl = resName;
            this.mTheme = theme;
        }

        public final String getBaseUrl(Context appContext) {
            return SdkUtils.getEnvRelatedResStr(appContext, mBaseUrl);
        }

        public final String getTheme() {
            return this.mTheme;
        }
    }

    private final String mCertificateName;
    private final String mCertificatePassword;
    private final Platform mPlatform;
    private final AppType mAppType;
    private final String mOmnitureChannel;
    private final String mMedia;
    private final String mVect;
    private final String mPortailId;
    private final boolean mFbConnect;
    private final boolean mGpConnect;
    private final String mFreeClientId;

    /**
     * The phone or tablet choice for channel and media has already been made by Builder.build.
     */
    private PassSdkConfig(String certificateName, String certificatePassword, Platform platform,
            AppType applicationType, String omnitureChannel, String media, String vect,
            Integer portailId, String ciphPortailId, boolean fbConnect, boolean gpConnect,
            String freeClientId) {
        mCertificateName = certificateName;
        mCertificatePassword = certificatePassword;
        mPlatform = platform;
        mAppType = applicationType;
        mOmnitureChannel = omnitureChannel;
        mMedia = media;
        mVect = vect;

        // A ciphered portail ID takes precedence over the numeric one. build ensures that at least
        // one of them is set, so toString cannot see null here.
        if (ciphPortailId != null) {
            mPortailId = ciphPortailId;
        } else {
            mPortailId = portailId.toString();
        }

        mFbConnect = fbConnect;
        mGpConnect = gpConnect;
        mFreeClientId = freeClientId;
    }

    /**
     * Get certificate name
     *
     * @return certificate name
     */
    public String getCertificateName() {
        return mCertificateName;
    }

    /**
     * Get certificate password
     *
     * @return certificate password
     */
    public char[] getCertificatePassword() {
        // A new char array is returned on each call, so callers may clear their copy without
        // affecting the stored value.
        return mCertificatePassword.toCharArray();
    }

    /**
     * Get configuration {@link PassSdkConfig.Platform}
     *
     * @return configuration platform
     */
    public Platform getConfigPlatform() {
        return mPlatform;
    }

    /**
     * Get configuration {@link PassSdkConfig.AppType}
     *
     * @return configuration application type
     */
    public AppType getConfigAppType() {
        return mAppType;
    }

    /**
     * Get Omniture channel
     *
     * @return Omniture channel
     */
    public String getOmnitureChannel() {
        return mOmnitureChannel;
    }

    /**
     * Get media ID
     *
     * @return media ID
     */
    public String getMedia() {
        return mMedia;
    }

    /**
     * Get VECT key
     *
     * @return VECT key
     */
    public String getVect() {
        return mVect;
    }

    /**
     * Get portail ID
     *
     * @return portail ID
     */
    public String getPortailId() {
        return mPortailId;
    }

    /**
     * Get whether facebook identification is enabled
     *
     * @return is facebook identification allowed
     */
    public boolean getFacebookConnect() {
        return mFbConnect;
    }

    /**
     * Get whether google plus identification is enabled
     *
     * @return is google plus identification allowed
     */
    public boolean getGoogleConnect() {
        return mGpConnect;
    }

    /**
     * Get the client ID for Free marketplace authentication
     *
     * @return client ID
     */
    public String getFreeClientId() {
        return mFreeClientId;
    }

    /**
     * Represents this configuration bean as a string
     *
     * @return string representation
     */
    @Override
    public String toString() {
        // The password is always masked, and the free client ID is left out of the output.
        return "PassSdkConfig{" + "certificateName='" + mCertificateName + '\''
                + ", certificatePassword='****'" + ", platform=" + mPlatform + ", appType="
                + mAppType + ", omnitureChannel='" + mOmnitureChannel + '\'' + ", media='" + mMedia
                + '\'' + ", vect='" + mVect + '\'' + ", portailId='" + mPortailId + '\''
                + ", fbConnect='" + mFbConnect + '\'' + ", gpConnect='" + mGpConnect + '\'' + '}';
    }

    /**
     * Verify if this configuration equals another object
     *
     * @param o the other instance
     * @return true if both are equal, false if not
     */
    @Override
    public boolean equals(Object o) {
        // Compares all fields that hold data, including the password and the free client ID. There
        // is no matching hashCode override, so equal configs can hash differently.
        boolean result;

        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            PassSdkConfig that = (PassSdkConfig) o;

            if (mFbConnect != that.mFbConnect) {
                result = false;
            } else if (mGpConnect != that.mGpConnect) {
                result = false;
            } else if (mCertificateName != null
                    ? !mCertificateName.equals(that.mCertificateName)
                    : that.mCertificateName != null) {
                result = false;
            } else if (mCertificatePassword != null
                    ? !mCertificatePassword.equals(that.mCertificatePassword)
                    : that.mCertificatePassword != null) {
                result = false;
            } else if (mPlatform != that.mPlatform) {
                result = false;
            } else if (mAppType != that.mAppType) {
                result = false;
            } else if (mOmnitureChannel != null
                    ? !mOmnitureChannel.equals(that.mOmnitureChannel)
                    : that.mOmnitureChannel != null) {
                result = false;
            } else if (mMedia != null ? !mMedia.equals(that.mMedia) : that.mMedia != null) {
                result = false;
            } else if (mVect != null ? !mVect.equals(that.mVect) : that.mVect != null) {
                result = false;
            } else if (mFreeClientId != null
                    ? !mFreeClientId.equals(that.mFreeClientId)
                    : that.mFreeClientId != null) {
                result = false;
            } else {
                // The portail ID is compared after the phone or tablet choice and the ciphered or
                // numeric choice, so builders that were set differently can still be equal.
                result = !(mPortailId != null
                        ? !mPortailId.equals(that.mPortailId)
                        : that.mPortailId != null);
            }
        }

        return result;
    }

    /**
     * Builder class for PassSdkConfig.
     */
    public static class Builder {

        private String mCertificateName;
        private String mCertificatePassword;
        private Platform mPlatform;
        private AppType mAppType;
        private String mOmnitureChannelForPhone;
        private String mOmnitureChannelForTablet;
        private String mMediaForPhone;
        private String mMediaForTablet;
        private String mVect;
        private Integer mPortailId;
        private String mPortailIdCiphered;
        /**
         * Both social logins start enabled. The disable setters can only switch them off, never
         * back on.
         */
        private boolean mFbConnect = true;
        private boolean mGpConnect = true;
        private boolean mIsPhoneDevice;
        private String mFreeClientId;

        /**
         * Initiate PassSdkConfig builder
         *
         * @param appContext {@link Context}
         */
        public Builder(Context appContext) {
            // The device type is read once from resources. Any value other than "PHONE", including
            // a missing one, counts as tablet.
            if ("PHONE".equals(SdkUtils.getResStr(appContext, "passSdk.device"))) {
                mIsPhoneDevice = true;
            } else {
                mIsPhoneDevice = false;
            }

            // The default free client ID comes from resources. setFreeClientId overrides it, and
            // it is never required by build.
            mFreeClientId = SdkUtils.getResStr(appContext, "passSdk.oauth2.free.clientId");
        }

        /**
         * Set certificate name
         *
         * @param certificateName certificate name
         * @return the current {@link Builder}
         */
        public Builder setCertificateName(String certificateName) {
            mCertificateName = certificateName;
            return this;
        }
        /**
         * Set certificate password
         *
         * @param certificatePassword certificate password
         * @return the current {@link Builder}
         */
        public Builder setCertificatePassword(String certificatePassword) {
            mCertificatePassword = certificatePassword;
            return this;
        }
        /**
         * Set configuration {@link PassSdkConfig.Platform}
         *
         * @param platform configuration platform
         * @return the current {@link Builder}
         */
        public Builder setPlatform(Platform platform) {
            mPlatform = platform;
            return this;
        }
        /**
         * Set configuration {@link PassSdkConfig.AppType}
         *
         * @param applicationType configuration application type
         * @return the current {@link Builder}
         */
        public Builder setApplicationType(AppType applicationType) {
            mAppType = applicationType;
            return this;
        }
        /**
         * Set Omniture channel for phone device
         *
         * @param omnitureChannelForPhone Omniture channel for phone device
         * @return the current {@link Builder}
         */
        @SuppressWarnings("WeakerAccess")
        public Builder setOmnitureChannelforPhone(String omnitureChannelForPhone) {
            mOmnitureChannelForPhone = omnitureChannelForPhone;
            return this;
        }
        /**
         * Set Omniture channel for tablet device
         *
         * @param omnitureChannelForTablet Omniture channel for tablet device
         * @return the current {@link Builder}
         */
        @SuppressWarnings("WeakerAccess")
        public Builder setOmnitureChannelForTablet(String omnitureChannelForTablet) {
            mOmnitureChannelForTablet = omnitureChannelForTablet;
            return this;
        }
        /**
         * Set media ID for phone device
         *
         * @param mediaForPhone media ID for phone device
         * @return the current {@link Builder}
         */
        @SuppressWarnings("WeakerAccess")
        public Builder setMediaPhone(String mediaForPhone) {
            mMediaForPhone = mediaForPhone;
            return this;
        }
        /**
         * Set media ID for tablet device
         *
         * @param mediaForTablet media ID for tablet device
         * @return the current {@link Builder}
         */
        @SuppressWarnings("WeakerAccess")
        public Builder setMediaTablet(String mediaForTablet) {
            mMediaForTablet = mediaForTablet;
            return this;
        }
        /**
         * Set VECT
         *
         * @param vect Vect key
         * @return the current {@link Builder}
         */
        public Builder setVect(String vect) {
            mVect = vect;
            return this;
        }
        /**
         * Set portail ID
         *
         * @param portailId portail ID
         * @return the current {@link Builder}
         *
         * @deprecated use {@link Builder#setPortailId(String)} instead
         */
        @Deprecated
        public Builder setPortailId(Integer portailId) {
            // Ignored whenever a ciphered ID is also set, because the constructor prefers the
            // string form.
            mPortailId = portailId;
            return this;
        }
        /**
         * Set portail ID
         *
         * @param ciphPortailId portail ID
         * @return the current {@link Builder}
         */
        public Builder setPortailId(String ciphPortailId) {
            mPortailIdCiphered = ciphPortailId;
            return this;
        }

        /**
         * Disable facebook connect marketplace
         *
         * @param isDisabled true to disable facebook connect, false (default) to enable it
         * @return the current {@link Builder}
         */
        public Builder setFacebookConnectDisabled(boolean isDisabled) {
            // Passing false leaves the current value as it is. It does not re-enable a login that
            // was already disabled.
            if (isDisabled) {
                mFbConnect = false;
            }
            return this;
        }

        /**
         * Disable google plus connect marketplace
         *
         * @param isDisabled true to disable google plus connect, false (default) to enable it
         * @return the current {@link Builder}
         */
        public Builder setGooglePlusConnectDisabled(boolean isDisabled) {
            if (isDisabled) {
                mGpConnect = false;
            }
            return this;
        }

        /**
         * Set the client ID for Free marketplace authentication.
         *
         * @param freeClientId the client ID for Free marketplace
         * @return the current {@link Builder}
         */
        public Builder setFreeClientId(String freeClientId) {
            mFreeClientId = freeClientId;
            return this;
        }

        /**
         * Build PassSdkConfig with provided different values.
         *
         * @return a fully initialized {@link PassSdkConfig} instance
         * @throws RuntimeException if missing information to build the bean
         */
        public PassSdkConfig build() {
            // Every missing field is collected and joined with commas, so one exception lists them
            // all.
            StringBuilder checkParams = new StringBuilder();

            if (SdkUtils.isEmptyString(mCertificateName)) {
                if (checkParams.length() != 0) {
                    checkParams.append(",");
                }
                checkParams.append("certificateName");
            }

            if (SdkUtils.isEmptyString(mCertificatePassword)) {
                if (checkParams.length() != 0) {
                    checkParams.append(",");
                }
                checkParams.append("certificatePassword");
            }

            if (mPlatform == null) {
                if (checkParams.length() != 0) {
                    checkParams.append(",");
                }
                checkParams.append("platform");
            }

            if (mAppType == null) {
                if (checkParams.length() != 0) {
                    checkParams.append(",");
                }
                checkParams.append("applicationType");
            }

            // Phone and tablet values are both required, even though only the one matching this
            // device is kept.
            if (SdkUtils.isEmptyString(mOmnitureChannelForPhone)) {
                if (checkParams.length() != 0) {
                    checkParams.append(",");
                }
                checkParams.append("omnitureChannelForPhone");
            }

            if (SdkUtils.isEmptyString(mOmnitureChannelForTablet)) {
                if (checkParams.length() != 0) {
                    checkParams.append(",");
                }
                checkParams.append("omnitureChannelForTablet");
            }

            if (SdkUtils.isEmptyString(mMediaForPhone)) {
                if (checkParams.length() != 0) {
                    checkParams.append(",");
                }
                checkParams.append("mediaForPhone");
            }

            if (SdkUtils.isEmptyString(mMediaForTablet)) {
                if (checkParams.length() != 0) {
                    checkParams.append(",");
                }
                checkParams.append("mediaForTablet");
            }

            if (SdkUtils.isEmptyString(mVect)) {
                if (checkParams.length() != 0) {
                    checkParams.append(",");
                }
                checkParams.append("vect");
            }

            // Either form of the portail ID satisfies this check.
            if (mPortailId == null && mPortailIdCiphered == null) {
                if (checkParams.length() != 0) {
                    checkParams.append(",");
                }
                checkParams.append("portailId");
            }

            if (checkParams.length() != 0) {
                checkParams.insert(0,
                        "Impossible d'initialiser le SDK : les paramètres de configuration [")
                        .append("] ne sont pas présents dans l'objet PassSdkConfig");
                // An unchecked exception whose message names the missing parameters.
                throw new RuntimeException(checkParams.toString());
            }

            final String media;
            final String omnitureChannel;
            if (mIsPhoneDevice) {
                media = mMediaForPhone;
                omnitureChannel = mOmnitureChannelForPhone;
            } else {
                media = mMediaForTablet;
                omnitureChannel = mOmnitureChannelForTablet;
            }

            return new PassSdkConfig(mCertificateName, mCertificatePassword, mPlatform, mAppType,
                    omnitureChannel, media, mVect, mPortailId, mPortailIdCiphered, mFbConnect,
                    mGpConnect, mFreeClientId);
        }
    }
}
