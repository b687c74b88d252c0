/*
 * Models a response listing collected activities: a message and int status at the top, then Data,
 * whose list pairs each collect id with its activity. Data and Collects are non-static inner
 * classes, so each instance is tied to an enclosing instance.
 */
package com.evdarex.as.seller.bo;

import java.io.Serializable;
import java.util.List;

public class CollectionActivityInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String msg;
	public int status;
	public Data data;

	public class Data implements Serializable {

		private static final long serialVersionUID = 1L;

		public List<Collects> collects;

		public class Collects implements Serializable {
			
			private static final long serialVersionUID = 1L;
			public String collectId;
			public ActivityInfo activity;
		}
	}

}
