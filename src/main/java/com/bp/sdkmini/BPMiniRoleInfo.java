/*
 * Carries the role a game reports as a mutable bean with an id, a name, a level and a server. Each
 * field starts at an empty string or zero, so a field the game never sets is never null unless a
 * setter is passed null.
 */
package com.bp.sdkmini;

/**
 * The role a game hands to BPMiniPlatformEntry.BPPostGameRoleInfo. The defaults match the
 * defaults BPMiniCommon reads back.
 */
public class BPMiniRoleInfo {

	private String roleId = "";

	private String roleName = "";

	/**
	 * Stays zero until the game sets a level; no range check is made, so any int, including a
	 * negative one, is kept as given.
	 */
	private int roleLevel = 0;

	private int serverId = 0;

	private String serverName = "";

	public BPMiniRoleInfo(){}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

}
