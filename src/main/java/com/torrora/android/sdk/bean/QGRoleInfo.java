/*
 * Immutable holder for the player's role sent along with an order: server name, role name and
 * level, all kept as strings, the level included.
 */
package com.torrora.android.sdk.bean;

/**
 * 游戏角色信息
 */
public class QGRoleInfo {

  private final String serverName;
  private final String roleName;
  private final String roleLevel;

  public QGRoleInfo(String serverName, String roleName, String roleLevel) {
    this.serverName = serverName;
    this.roleName = roleName;
    this.roleLevel = roleLevel;
  }

  public String getServerName() {
    return serverName;
  }

  public String getRoleName() {
    return roleName;
  }

  public String getRoleLevel() {
    return roleLevel;
  }
}
