/*
 * Adds nothing to AmusementVoteDeleteListener and only gives the type another name.
 */
package com.qualatec.cloudcampus.module.feed.activities.listener;

public interface AmusementVoteFeedDeleteListener extends AmusementVoteDeleteListener {
}
