/*
 * Parses response envelopes with BaseEntity. A full one nests code, msg and info under data. One
 * holding only ret and msg leaves code at 0, the inner message empty and the info object null.
 */
package com.evnorix.box.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseEntityTest {

    @Test
    public void readsTheEnvelope() {
        // getSubMsg reads the msg inside data, while getMsg reads the root msg, which is empty
        // here.
        BaseEntity entity = new BaseEntity("{\"ret\":200,\"msg\":\"\",\"data\":{\"code\":1,\"msg\":\"登录成功\",\"info\":{\"user_id\":\"7\"}}}");
        assertEquals(BaseEntity.RET_SUCCESS, entity.getRet());
        assertEquals(BaseEntity.CODE_SUCCESS, entity.getCode());
        assertEquals("登录成功", entity.getSubMsg());
        assertEquals("7", entity.getInfoObj().optString("user_id"));
    }

    @Test
    public void aResponseWithoutDataKeepsTheRootFieldsOnly() {
        BaseEntity entity = new BaseEntity("{\"ret\":400,\"msg\":\"非法请求\"}");
        assertEquals(400, entity.getRet());
        assertEquals("非法请求", entity.getMsg());
        assertEquals(0, entity.getCode());
        assertEquals("", entity.getSubMsg());
        assertNull(entity.getInfoObj());
    }
}
