package com.solsalix.player;

public enum PlayerType {
	PLAYER_TYPE_VIDEO_PLAYER(0);

	public final int value;

	PlayerType(int value) {
		this.value = value;
	}
}
