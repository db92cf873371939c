package com.wellaza.apzone.singleting.model.comment;

/**
 * One followed person of a CarePersonModelList.
 */
public class CarePersonModel {
}
