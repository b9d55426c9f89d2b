/*
 * Data-access interface for send-channel rows: count or list SmbSendchannelWithBLOBs records by a
 * criteria object, load one by its key, and update one from a record.
 */
package com.calnotor.ocm.smbus.dao.n;

import com.calnotor.ocm.smbus.entity.n.SmbSendchannelCriteria;
import com.calnotor.ocm.smbus.entity.n.SmbSendchannelKey;
import com.calnotor.ocm.smbus.entity.n.SmbSendchannelWithBLOBs;

import java.util.List;

public interface SmbSendchannelMapper {
    int countByCriteria(SmbSendchannelCriteria example);

    List<SmbSendchannelWithBLOBs> selectByCriteriaWithBLOBs(SmbSendchannelCriteria example);

    SmbSendchannelWithBLOBs selectByPrimaryKey(SmbSendchannelKey key);

    int updateByPrimaryKeySelective(SmbSendchannelWithBLOBs record);
}
