package com.wellaza.apzone.singleting.model;

/**
 * One private message of a conversation (TalkModelList).
 */
public class TalkModel {
}
