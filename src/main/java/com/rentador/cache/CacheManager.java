/*
 * Holds the logged-in user in one eagerly created, process-wide instance. cachedUser returns null
 * before cacheUser is called and again after clearUser.
 */
package com.rentador.cache;

import com.rentador.pojo.User;

/**
 * 缓存当前登录的用户
 */
public class CacheManager {
	private static CacheManager instance = new CacheManager();

	private User user;

	public static CacheManager getInstance() {
		return instance;
	}

	public User cachedUser() {
		return user;
	}

	public void cacheUser(User user) {
		this.user = user;
	}

	public void clearUser() {
		this.user = null;
	}
}
