/*
 * Checks how ParamUtils.parseJsonStr turns a bean into the params object for a method name. It
 * covers which fields each method keeps and that inherited fields are found up to Role. It also
 * covers how listed fields get a "name,label" key from Constant's arrays and how null and coded
 * values come out.
 */
package com.talnora.sdkdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.talnora.sdkdata.constants.Constant;
import com.talnora.sdkdata.util.ParamUtils;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParamUtilsTest {

    /**
     * Role, Player and Event form a three-level chain, so serverCode is only found if superclasses
     * are searched.
     */
    public static class Role {
        private String serverCode = "s1";
        public String getServerCode() { return serverCode; }
    }

    public static class Player extends Role {
        private String roleId = "r1";
        /**
         * roleName and title stay null. roleName is listed in EN_PARAMS_NAME and is expected as
         * "", while the unlisted title is expected to be left out.
         */
        private String roleName;
        private String title;
        private String roleLevel = "9";
        public String getRoleId() { return roleId; }
        public String getRoleName() { return roleName; }
        public String getTitle() { return title; }
        public String getRoleLevel() { return roleLevel; }
    }

    public static class Event extends Player {
        private String language = "zh";
        /**
         * For PAY the test expects this "6" to be reported as "退出app", not as the raw value.
         */
        private String platformStatu = "6";
        private String remark = "note";
        private String isLocalPicture = "1";
        private String efunCallBack = "cb";
        public String getLanguage() { return language; }
        public String getPlatformStatu() { return platformStatu; }
        public String getRemark() { return remark; }
        public String getIsLocalPicture() { return isLocalPicture; }
        public String getEfunCallBack() { return efunCallBack; }
    }

    @Before
    public void setUp() {
        // Reset before each test because these statics are shared across the JVM; the two arrays
        // pair by index.
        Constant.EN_PARAMS_NAME = new String[]{"roleId", "roleName", "platformStatu"};
        Constant.CN_PARAMS_NAME = new String[]{"角色ID", "角色名", "平台状态"};
    }

    private static JSONObject params(String[] method) throws Exception {
        // The result is an array; its first element holds the params object for the bean.
        return ParamUtils.parseJsonStr(method[0], new Event()).getJSONObject(0);
    }

    /**
     * A TreeSet makes the comparison independent of JSON key order.
     */
    private static Set<String> keys(String[] method) throws Exception {
        Set<String> keys = new TreeSet<>();
        for (Iterator<String> it = params(method).keys(); it.hasNext(); )
            keys.add(it.next());
        return keys;
    }

    @Test
    public void fieldsFollowTheMethodsFiltersAndSuperclassWalk() throws Exception {
        // Same bean, different methods. INVITATION keeps serverCode from Role,
        // PLATFORMLOGINSUCCESS keeps roleLevel instead, and PLATFORMEXITGAMEAPP keeps
        // isLocalPicture but no role fields.
        assertEquals(Set.of("language", "platformStatu,平台状态", "remark"), keys(Constant.GAME_CONFIG));
        assertEquals(Set.of("platformStatu,平台状态", "remark", "roleId,角色ID", "roleName,角色名", "roleLevel"),
                keys(Constant.PLATFORMLOGINSUCCESS));
        assertEquals(Set.of("platformStatu,平台状态", "remark", "roleId,角色ID", "roleName,角色名", "serverCode"),
                keys(Constant.INVITATION));
        assertEquals(Set.of("language", "platformStatu,平台状态", "isLocalPicture"), keys(Constant.PLATFORMEXITGAMEAPP));
    }

    @Test
    public void valuesAreLabelledAndEmptyListedOnesKept() throws Exception {
        JSONObject params = params(Constant.PAY);
        assertEquals("r1", params.get("roleId,角色ID"));
        assertEquals("", params.get("roleName,角色名"));
        assertFalse(params.has("title"));
        assertEquals("退出app", params.get("platformStatu,平台状态"));
    }
}
