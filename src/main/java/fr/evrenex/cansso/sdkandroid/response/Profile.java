/*
 * Wraps one profile JSON object, reading its known keys once at construction into final fields and
 * keeping the original object for full output. Missing string keys become null, and a missing
 * uidIcare becomes -1. toString shows only the parsed fields, while toProfileFullString serialises
 * the whole stored JSON.
 */
package fr.evrenex.cansso.sdkandroid.response;

import org.json.JSONObject;

/**
 * Stocke les infos de profile utilisateur
 * 
 */
public class Profile
{
	private final String profileId;
	private final int uidIcare;
	private final String profileToken;
	private final String avatar;
	private final JSONObject profileInformation;
	private final JSONObject profileJson;

	/**
	 * jsonProfile must not be null: every field is read from it, so a null argument throws
	 * NullPointerException.
	 */
	public Profile(final JSONObject jsonProfile)
	{
		this.profileJson = jsonProfile;
		this.profileId = jsonProfile.optString("profileId", null);
		this.uidIcare = jsonProfile.optInt("uidIcare", -1);
		this.profileToken = jsonProfile.optString("profileToken", null);
		this.avatar = jsonProfile.optString("avatar", null);
		// Null when the key is absent or its value is not a JSON object.
		this.profileInformation = jsonProfile.optJSONObject("profileInformation");
	}

	public JSONObject getProfileJson()
	{
		return profileJson;
	}

	public JSONObject getProfileInformation()
	{
		return profileInformation;
	}

	public String getProfileId()
	{
		return profileId;
	}

	public int getUidIcare()
	{
		return uidIcare;
	}

	public String getProfileToken()
	{
		return profileToken;
	}

	public String getAvatar()
	{
		return avatar;
	}

	/** Retourne les infos du profile à l'exeption du profileJson **/
	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		// A null profileInformation is printed as an empty value, giving a string that ends in
		// profileInformation:}.
		sb.append("{profileId:").append(profileId).append(", uidIcare:")
				.append(uidIcare).append(", profileToken:").append(profileToken)
				.append(", avatar:").append(avatar).append(", ").append("profileInformation")
				.append(":").append(profileInformation != null ? profileInformation : "").append("}");
		return sb.toString();
	}

	/** Retourne les informations complètes du profile en json **/
	public String toProfileFullString()
	{
		return profileJson != null ? profileJson.toString() : "";
	}

}
