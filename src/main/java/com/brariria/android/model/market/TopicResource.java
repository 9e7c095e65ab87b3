package com.brariria.android.model.market;

import java.util.List;

/**
 * One page of a topic: its name, description and resource list.
 */
public class TopicResource {
	public String name;
	public String desc;
	public List<Resource> resources;
}
