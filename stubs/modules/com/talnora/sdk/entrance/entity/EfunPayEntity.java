/*
 * Plain getter and setter holder for the user, server code, role and product of a purchase.
 */
package com.talnora.sdk.entrance.entity;

/**
 * Stand-in for the maker's SDK pay bean: what the game passes when a purchase starts.
 */
public class EfunPayEntity {
    private String userId;
    private String serverCode;
    private String roleId;
    private String roleName;
    private String productId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getServerCode() {
        return serverCode;
    }

    public void setServerCode(String serverCode) {
        this.serverCode = serverCode;
    }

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

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
