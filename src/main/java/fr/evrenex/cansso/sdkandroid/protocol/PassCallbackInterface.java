/*
 * Groups the callback contracts that receive parsed API results, each nested interface declaring
 * one callback method. Login, partner link and unlink, token creation and partner login all extend
 * PassCallBackAuthResponse, so a single AuthResponse handler can serve any of them. Version,
 * account-check and profile callbacks each take their own response type.
 */
package fr.evrenex.cansso.sdkandroid.protocol;

import fr.evrenex.cansso.sdkandroid.response.AuthResponse;
import fr.evrenex.cansso.sdkandroid.response.CheckExistingAccountResponse;
import fr.evrenex.cansso.sdkandroid.response.ProfileResponse;
import fr.evrenex.cansso.sdkandroid.response.VersionResponse;

/**
 * Défintion des callbacks servant à traiter les résultat des appels aux api du SDK.
 * 
 */
public interface PassCallbackInterface
{
	public interface PassCallBackAuthResponse
	{
		public abstract void callback(final AuthResponse resp);
	};

	public interface PassCallBackLogin extends PassCallBackAuthResponse
	{
	};

	public interface PassCallBackLinkPartnerAccount extends PassCallBackAuthResponse
	{
	};

	public interface PassCallBackUnlinkPartnerAccount extends PassCallBackAuthResponse
	{
	};

	public interface PassCallBackCreateToken extends PassCallBackAuthResponse
	{
	};

	public interface PassCallBackVersion
	{
		public abstract void callback(final VersionResponse resp);
	};

	public interface PassCallBackCheckExistingAccount
	{
		public abstract void callback(final CheckExistingAccountResponse resp);
	};

	/**
	 * T is the payload type carried by the ProfileResponse that is delivered.
	 */
	public interface PassCallBackProfileResponse<T>
	{
		public abstract void callback(final ProfileResponse<T> resp);
	}

	public interface PassCallBackLoginPartner extends PassCallBackAuthResponse
	{
	};
}
