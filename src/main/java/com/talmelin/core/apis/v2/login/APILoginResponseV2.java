package com.talmelin.core.apis.v2.login;

import com.talmelin.core.apis.v2.user.AcceptedCondition;

/**
 * The user's infos as the v2 API gives them.
 */
public class APILoginResponseV2 {
    private AcceptedCondition lastConditionAccepted;

    /**
     * The highest version of the terms that the user accepted, or null.
     */
    public AcceptedCondition getLastConditionAccepted() {
        return lastConditionAccepted;
    }
}
