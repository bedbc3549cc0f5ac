/*
 * Declares an empty vote-option entity type with no fields or methods.
 */
package cn.torvenia.app.common.entity;

public class VoteOptionEntity {

}
