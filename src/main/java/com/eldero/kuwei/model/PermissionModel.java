/*
 * Reply with code and msg as in ResultModel, plus a nested Permission holding two int flags.
 */
package com.eldero.kuwei.model;

/**
 * 用户在圈子话题中的权限 (Circle/getSubject 的返回)
 */
public class PermissionModel {
	public int code;
	public String msg;
	public Permission permission;

	public static class Permission {
		/** 话题作者, 可踢人和禁言 */
		public int is_admin;
		/** 已被禁言 */
		public int is_quiet;
	}
}
