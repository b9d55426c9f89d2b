/*
 * Read-only access to source-channel rows: list SmbSourcechannelWithBLOBs records matching a
 * criteria object, or load one by its key.
 */
package com.calnotor.ocm.smbus.dao.n;

import com.calnotor.ocm.smbus.entity.n.SmbSourcechannelCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbSourcechannelKey;
import com.calnotor.ocm.smbus.entity.n.SmbSourcechannelWithBLOBs;

import java.util.List;

public interface SmbSourcechannelMapper {
    List<SmbSourcechannelWithBLOBs> selectByCriteriaWithBLOBs(SmbSourcechannelCriteria example);

    SmbSourcechannelWithBLOBs selectByPrimaryKey(SmbSourcechannelKey key);
}
