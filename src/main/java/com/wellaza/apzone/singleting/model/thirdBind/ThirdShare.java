/*
 * Base share payload that adds the text content to BaseModel.
 */
package com.wellaza.apzone.singleting.model.thirdBind;

import com.wellaza.apzone.singleting.model.BaseModel;

public class ThirdShare extends BaseModel
{
	
	public String content;
}
