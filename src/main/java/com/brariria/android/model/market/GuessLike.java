package com.brariria.android.model.market;

import java.io.Serializable;

/**
 * Suggested resource listed in a ResourceDetail's guessLikes.
 */
public class GuessLike implements Serializable {
	public String resId;
	public String name;
	public String iconUrl;
}
