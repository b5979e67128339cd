package com.welbelio;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class ContentInfo extends GeneratedMessageLite<ContentInfo, ContentInfo.Builder> implements MessageLiteOrBuilder {
   private ContentInfo() {
      this.serverContext_ = ByteString.EMPTY;
      this.clientContext_ = ByteString.EMPTY;
      this.upContent_ = ByteString.EMPTY;
      this.historyCells_ = GeneratedMessageLite.emptyProtobufList();
      this.trackPoints_ = GeneratedMessageLite.emptyProtobufList();
      this.hisLocCtx_ = GeneratedMessageLite.emptyProtobufList();
   }

   public static ContentInfo.Builder newBuilder() {
      return ((ContentInfo.Builder) DEFAULT_INSTANCE.createBuilder());
   }

   static void setServerContext(ContentInfo msg, ByteString serverContext) {
      msg.getClass();
      serverContext.getClass();
      msg.serverContext_ = serverContext;
   }

   static void setClientContext(ContentInfo msg, ByteString clientContext) {
      msg.getClass();
      clientContext.getClass();
      msg.clientContext_ = clientContext;
   }

   static void setUpContent(ContentInfo msg, ByteString upContent) {
      msg.getClass();
      upContent.getClass();
      msg.upContent_ = upContent;
   }

   static void addAllHistoryCells(ContentInfo msg, Iterable values) {

      if (!msg.historyCells_.isModifiable()) {
         msg.historyCells_ = GeneratedMessageLite.mutableCopy(msg.historyCells_);
      }
      addAll(values, msg.historyCells_);
   }

   static void addTrackPoints(ContentInfo msg, TrackPoint value) {
      msg.getClass();
      value.getClass();

      if (!msg.trackPoints_.isModifiable()) {
         msg.trackPoints_ = GeneratedMessageLite.mutableCopy(msg.trackPoints_);
      }

      msg.trackPoints_.add(value);
   }

   static void addHisLocCtx(ContentInfo msg, TrackPoint value) {
      msg.getClass();
      value.getClass();

      if (!msg.hisLocCtx_.isModifiable()) {
         msg.hisLocCtx_ = GeneratedMessageLite.mutableCopy(msg.hisLocCtx_);
      }

      msg.hisLocCtx_.add(value);
   }

   @Override
   protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
      switch (method) {
         case NEW_MUTABLE_INSTANCE: {
            return (new ContentInfo());
         }
         case NEW_BUILDER: {
            return (new ContentInfo.Builder());
         }
         case BUILD_MESSAGE_INFO: {
            // repeated fields are followed by their element class
            Object[] objects = new Object[]{"serverContext_", "clientContext_", "upContent_", "historyCells_", CellInfo2.class, "trackPoints_", TrackPoint.class, "hisLocCtx_", TrackPoint.class};
            return (newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0003\u0000\u0001\n\u0002\n\u0003\n\u0004\u001b\u0005\u001b\u0006\u001b", objects));
         }
         case GET_DEFAULT_INSTANCE: {
            return (DEFAULT_INSTANCE);
         }
         case GET_PARSER: {
            Parser<ContentInfo> parser = PARSER;
            if (parser == null) {
               synchronized (ContentInfo.class) {
                  parser = PARSER;
                  if (parser == null) {
                     PARSER = parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                  }
               }
            }
            return (parser);
         }
         case GET_MEMOIZED_IS_INITIALIZED: {
            return (byte) 1;
         }
         case SET_MEMOIZED_IS_INITIALIZED: {
            return null;
         }
         default: {
            throw new UnsupportedOperationException();
         }
      }
   }

   private static final ContentInfo DEFAULT_INSTANCE;

   static {
      DEFAULT_INSTANCE = new ContentInfo();
      GeneratedMessageLite.registerDefaultInstance(ContentInfo.class, DEFAULT_INSTANCE);
   }

   private static volatile Parser<ContentInfo> PARSER;
   public static final int SERVERCONTEXT_FIELD_NUMBER = 1;
   private ByteString serverContext_;
   public static final int CLIENTCONTEXT_FIELD_NUMBER = 2;
   private ByteString clientContext_;
   public static final int UPCONTENT_FIELD_NUMBER = 3;
   private ByteString upContent_;
   public static final int HISTORYCELLS_FIELD_NUMBER = 4;
   private Internal.ProtobufList<CellInfo2> historyCells_;
   public static final int TRACKPOINTS_FIELD_NUMBER = 5;
   private Internal.ProtobufList<TrackPoint> trackPoints_;
   public static final int HISLOCCTX_FIELD_NUMBER = 6;
   private Internal.ProtobufList<TrackPoint> hisLocCtx_;

   public static final class Builder extends GeneratedMessageLite.Builder<ContentInfo, ContentInfo.Builder> implements MessageLiteOrBuilder {
      private Builder() {
         super(DEFAULT_INSTANCE);
      }

      public ContentInfo.Builder setServerContext(ByteString value) {
         this.copyOnWrite();
         ContentInfo.setServerContext(this.instance, value);
         return (this);
      }

      public ContentInfo.Builder setClientContext(ByteString value) {
         this.copyOnWrite();
         ContentInfo.setClientContext(this.instance, value);
         return (this);
      }

      public ContentInfo.Builder setUpContent(ByteString value) {
         this.copyOnWrite();
         ContentInfo.setUpContent(this.instance, value);
         return (this);
      }

      public ContentInfo.Builder addAllHistoryCells(Iterable<? extends CellInfo2> values) {
         this.copyOnWrite();
         ContentInfo.addAllHistoryCells(this.instance, values);
         return (this);
      }

      public ContentInfo.Builder addTrackPoints(TrackPoint value) {
         this.copyOnWrite();
         ContentInfo.addTrackPoints(this.instance, value);
         return (this);
      }

      public ContentInfo.Builder addHisLocCtx(TrackPoint value) {
         this.copyOnWrite();
         ContentInfo.addHisLocCtx(this.instance, value);
         return (this);
      }
   }
}
