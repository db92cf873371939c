package com.wellaza.apzone.singleting.model.message;

/**
 * One comment of a comment notice list (CommentListInCommentNotice).
 */
public class BaseCommentModel {
}
