package fr.evrenex.cansso.sdkandroid.protocol;

/**
 * Enumération des partenaires sollicités par le SDK
 */
public enum Partner
{
	/**
	 * Partner identifier string sent to the server; getPartnerId() returns it unchanged.
	 */
	FREE("IFF");

	private final String mPartnerId;

	private Partner(final String partnerId)
	{
		this.mPartnerId = partnerId;
	}

	public final String getPartnerId()
	{
		return mPartnerId;
	}

}
