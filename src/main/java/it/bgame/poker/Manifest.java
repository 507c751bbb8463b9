/*
 * Declares permission name strings under the app package for C2D messages, ADM messages and
 * Airship data.
 */
package it.bgame.poker;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "it.bgame.poker.permission.C2D_MESSAGE";

		public static final String RECEIVE_ADM_MESSAGE = "it.bgame.poker.permission.RECEIVE_ADM_MESSAGE";

		public static final String UA_DATA = "it.bgame.poker.permission.UA_DATA";
	}
}
