/*
 * Serves as the base for each config type. Each instance holds a ConfigStatus that pairs its
 * UpdateType with a timestamp. Subclasses supply getType and sync, and the subclasses shown end
 * sync by calling onConfigUpdated or markFailed on the request. fromStatus and create map six
 * UpdateType values to subclasses and return null for any other type.
 */
package com.qualatec.cloudcampus.account.config.type;

import com.qualatec.common.AppContext;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.config.ConfigUpdateRequest;
import com.qualatec.thrift.cloudcampus.ConfigStatus;
import com.qualatec.thrift.cloudcampus.UpdateType;

public abstract class ConfigSync {
    /**
     * Every constructor sets this field through updateStatus, so getStatus and toString never see
     * null after construction.
     */
    private ConfigStatus status;
    public ConfigSync(long timestamp) {
        // getType runs here during construction, before subclass fields are set. Each subclass
        // shown returns a constant, so this works.
        updateStatus(timestamp);
    }

    public ConfigSync(boolean force) {
        // A forced config starts from 0. Otherwise it uses the Long cached under the type's
        // toString plus the userId, defaulting to 0L. That is the same key the needUpdate methods
        // write.
        long saved = 0;
        if(!force){
            long userId = AccountManager.getInstance().getUserId();
            saved = (Long) CacheHelper.get(AppContext.getContext(), getType().toString()+userId, Long.valueOf(0L));
        }
        updateStatus(saved);
    }

    public void updateStatus(long timestamp){
        // A new ConfigStatus replaces the old one, and the previous object is left unchanged.
        status = new ConfigStatus(getType(), timestamp);
    }

    protected abstract UpdateType getType();

    public ConfigStatus getStatus(){
        return status;
    }

    public static ConfigSync fromStatus(ConfigStatus configStatus){
        ConfigSync config = null;
        // A type not listed here leaves config null, so callers receive null.
        switch (configStatus.getType()){
            case UpdateAddressBook:
                config = new AddressBookConfig(configStatus.getUpdateTime());
                break;
            case UpdateClasInfo:
                config = new ClassInfoConfig(configStatus.getUpdateTime());
                break;
            case UpdateBehavior:
                config = new BehaviorConfig(configStatus.getUpdateTime());
                break;
            case UpdateScore:
                config = new ExamConfigRequest(configStatus.getUpdateTime());
                break;
            case UpdateSplashScreen:
                config = new SplashScreenRequest(configStatus.getUpdateTime());
                break;
            case UpdateReceiverList:
                config = new ReceiverListRequest(configStatus.getUpdateTime());
                break;
        }

        return config;
    }

    public static ConfigSync create(UpdateType type, boolean force){
        ConfigSync config = null;
        // The mapping matches fromStatus, but it uses the force constructors.
        switch (type){
            case UpdateAddressBook:
                config = new AddressBookConfig(force);
                break;
            case UpdateClasInfo:
                config = new ClassInfoConfig(force);
                break;
            case UpdateBehavior:
                config = new BehaviorConfig(force);
                break;
            case UpdateScore:
                config = new ExamConfigRequest(force);
                break;
            case UpdateSplashScreen:
                config = new SplashScreenRequest(force);
                break;
            case UpdateReceiverList:
                config = new ReceiverListRequest(force);
                break;
        }

        return config;
    }

    @Override
    public String toString() {
        // The text comes from the ConfigStatus.
        return getStatus().toString();
    }

    public abstract void sync(ConfigUpdateRequest request);

}
