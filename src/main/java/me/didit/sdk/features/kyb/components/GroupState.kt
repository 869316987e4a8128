/*
 * Lists the three states a group can be in.
 */
package me.didit.sdk.features.kyb.components

enum class GroupState { ACTIVE, COMPLETED, LOCKED }
