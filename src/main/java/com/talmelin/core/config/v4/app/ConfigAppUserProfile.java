/*
 * Adds an avatar image name, defaulting to "avatar_default", and fixed templates to the base view
 * settings.
 */
package com.talmelin.core.config.v4.app;

public class ConfigAppUserProfile extends ConfigAppViewBase {
	public String avatarImg = "avatar_default";
	public final ConfigAppUserProfileViews templates = new ConfigAppUserProfileViews();
}
