/*
 * Declares the database model for an ObjectBox store and returns a store builder set up with it.
 * builder() first asks getModel() for the serialized model. getModel() calls one helper per entity
 * in a fixed order; each helper opens an entity, gives it an id/uid pair, adds its properties with
 * their own id/uid pairs and closes it with entityDone(). builder() then registers the generated
 * info instance of each of the same seven entities, so the model and the registered entities line
 * up one to one.
 */
package com.talririo.smartcall;

import com.talririo.smartcall.activity.cloud.cloudevent.CountryForOss_;
import com.talririo.smartcall.activity.cloud.cloudevent.EventHintItem_;
import com.talririo.smartcall.entity.AccountRecord_;
import com.talririo.smartcall.entity.HintEventBox_;
import com.talririo.smartcall.entity.LastVisitor_;
import com.talririo.smartcall.entity.MsgChatItem_;
import com.talririo.smartcall.entity.VideoDownloadItem_;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * Holds only static members and keeps no state between calls, so each builder() call serializes
 * the model anew.
 */
public class MyObjectBox {


    /**
     * Returns the builder without building it, so further options can still be set before the
     * store is created.
     */
    public static BoxStoreBuilder builder(){
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(AccountRecord_.__INSTANCE);
        builder.entity(CountryForOss_.__INSTANCE);
        builder.entity(EventHintItem_.__INSTANCE);
        builder.entity(HintEventBox_.__INSTANCE);
        builder.entity(LastVisitor_.__INSTANCE);
        builder.entity(MsgChatItem_.__INSTANCE);
        builder.entity(VideoDownloadItem_.__INSTANCE);
        return builder;
    }

    /**
     * Produces the byte form of the model; it runs once per builder() call.
     */
    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The last entity id 10 and its uid are the pair MsgChatItem declares, which is the
        // highest of the entity ids used here (1, 2, 4, 6, 7, 8, 10); ids 3, 5 and 9 do not
        // appear.
        modelBuilder.lastEntityId(10, 6326476937465651251L);
        modelBuilder.lastIndexId(0, 0L);
        // No entity below declares a relation, which matches the zero relation counter.
        modelBuilder.lastRelationId(0, 0L);
        // Entities are added in name order, not by entity id: VideoDownloadItem, with id 1, comes
        // last.
        buildEntityAccountRecord(modelBuilder);
        buildEntityCountryForOss(modelBuilder);
        buildEntityEventHintItem(modelBuilder);
        buildEntityHintEventBox(modelBuilder);
        buildEntityLastVisitor(modelBuilder);
        buildEntityMsgChatItem(modelBuilder);
        buildEntityVideoDownloadItem(modelBuilder);
        return modelBuilder.build();
    }

    private static void buildEntityAccountRecord(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("AccountRecord");
        // lastPropertyId repeats the id/uid of the highest-numbered property, here password with
        // id 3; every helper below follows the same pattern.
        entityBuilder.id(6, 478725936541927220L).lastPropertyId(3, 5346847412346095293L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 1801443162918672884L).flags(3);
        entityBuilder.property("account", 9).id(2, 3043395600674855289L);
        entityBuilder.property("password", 9).id(3, 5346847412346095293L);
        entityBuilder.entityDone();
    }

    private static void buildEntityCountryForOss(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("CountryForOss");
        entityBuilder.id(8, 8654950515202929109L).lastPropertyId(3, 557385953339652335L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 2670654585440752552L).flags(3);
        entityBuilder.property("cid", 9).id(2, 3550854120111930179L);
        entityBuilder.property("region", 6).id(3, 557385953339652335L).flags(2);
        entityBuilder.entityDone();
    }

    private static void buildEntityEventHintItem(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("EventHintItem");
        // EventHintItem has a single property, and its id is 2, not 1; no property with id 1 is
        // declared for it.
        entityBuilder.id(2, 8387079481168275824L).lastPropertyId(2, 4635727629696120153L);
        entityBuilder.flags(1);
        entityBuilder.property("eventHintId", 6).id(2, 4635727629696120153L).flags(3);
        entityBuilder.entityDone();
    }

    private static void buildEntityHintEventBox(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("HintEventBox");
        // Unlike the other entities, HintEventBox makes no flags() call on the entity itself, and
        // its id property carries flags 131 instead of 3.
        entityBuilder.id(4, 3006057433029770552L).lastPropertyId(3, 7577871570764221155L);
        entityBuilder.property("id", 6).id(1, 2757015095697787064L).flags(131);
        entityBuilder.property("key", 9).id(2, 6209041681153435460L);
        entityBuilder.property("value", 9).id(3, 7577871570764221155L);
        entityBuilder.entityDone();
    }

    private static void buildEntityLastVisitor(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("LastVisitor");
        // Property ids run 1, 2, 3 and then 7 to 10; ids 4 to 6 are not declared, yet
        // lastPropertyId stays at 10.
        entityBuilder.id(7, 5223916622781804599L).lastPropertyId(10, 3464538228950313977L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 9147507729967083105L).flags(3);
        entityBuilder.property("cid", 9).id(2, 714930633767825586L);
        entityBuilder.property("name", 9).id(3, 2337828380595295700L);
        entityBuilder.property("visitorTime", 6).id(7, 5663150483047709888L).flags(2);
        entityBuilder.property("ossType", 6).id(8, 6842526360455257387L).flags(2);
        entityBuilder.property("imgUrl", 9).id(9, 3759767749988003747L);
        entityBuilder.property("personType", 5).id(10, 3464538228950313977L);
        entityBuilder.entityDone();
    }

    private static void buildEntityMsgChatItem(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("MsgChatItem");
        entityBuilder.id(10, 6326476937465651251L).lastPropertyId(5, 4555604275761146118L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 5903352123697924274L).flags(3);
        entityBuilder.property("time", 6).id(2, 8557581787106932186L);
        entityBuilder.property("content", 9).id(3, 1776761170172956093L);
        entityBuilder.property("isServer", 1).id(4, 1443778745107882947L);
        entityBuilder.property("picUrl", 9).id(5, 4555604275761146118L);
        entityBuilder.entityDone();
    }

    private static void buildEntityVideoDownloadItem(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("VideoDownloadItem");
        entityBuilder.id(1, 3244201617349792087L).lastPropertyId(10, 8745247534235684504L);
        entityBuilder.flags(1);
        // The key property of this entity is named _id rather than id.
        entityBuilder.property("_id", 6).id(1, 382092517727552122L).flags(3);
        entityBuilder.property("cid", 9).id(2, 1013966577396083007L);
        entityBuilder.property("videoBeginTime", 6).id(3, 950373951409836201L);
        entityBuilder.property("videoEndTime", 6).id(4, 9095572111031325028L);
        entityBuilder.property("videoHttpPrefix", 9).id(5, 1834470321309701109L);
        entityBuilder.property("videoFragments", 9).id(6, 42853525244812200L).flags(2);
        entityBuilder.property("previewImg", 9).id(7, 8724179679330040147L);
        // Property id 8 is not declared, so the ids go from previewImg at 7 straight to
        // isMergeSuccess at 9.
        entityBuilder.property("isMergeSuccess", 1).id(9, 860421053886193622L);
        entityBuilder.property("deviceName", 9).id(10, 8745247534235684504L);
        entityBuilder.entityDone();
    }
}
