/*
 * A live update for one game, matched to a Game by id in GameState.updateGames.
 */
package com.tellavik.model;

/**
 * Live goals and status of one game, as the live scores request answers them.
 */
public class LiveScore {

	long	id;
	Integer	homeLive;
	Integer	awayLive;
	String	statusLive;
}
