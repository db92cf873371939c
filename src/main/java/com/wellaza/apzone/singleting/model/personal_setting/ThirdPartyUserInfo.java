package com.wellaza.apzone.singleting.model.personal_setting;

import java.io.Serializable;

/**
 * Binding status of one third-party account; serializable because ResponseFindBindStatusInfo is.
 */
public class ThirdPartyUserInfo implements Serializable {
	/**
	 * Kept fixed so compatible field changes still read older serialized data.
	 */
	private static final long serialVersionUID = 1L;
}
