/*
 * Groups six notes. Each @Mapping(Relation.OneToOne) field tells the LiteOrm mapper to store that
 * note as a related object linked to this row, not as columns of this row.
 */
package com.garrator.yoli.bean;

import com.litesuits.orm.db.annotation.Mapping;
import com.litesuits.orm.db.enums.Relation;

/**
 * Range-analysis twin of MapnotesBean: the six notes of the STATISTICS_NOTE answer.
 */
public class MapnotesBeanOfAnalysis extends BaseBean {
    @Mapping(Relation.OneToOne)
    public BodyMoveMentBeanOfAnalysis bodyMovement;
    @Mapping(Relation.OneToOne)
    public BreathStopBeanOfAnalysis breathStop;
    @Mapping(Relation.OneToOne)
    public HeartRateBeanOfAnalysis heartRate;
    @Mapping(Relation.OneToOne)
    public RespirtoryRateBeanOfAnalysis respiratoryRate;
    @Mapping(Relation.OneToOne)
    public SleepBeanOfAnalysis sleep;
    @Mapping(Relation.OneToOne)
    public TurnOverBeanOfAnalysis turnOver;
}
