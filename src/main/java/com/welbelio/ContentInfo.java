package com.welbelio;

public final class ContentInfo extends GeneratedMessage<ContentInfo, ContentInfo.Builder> implements MessageOrBuilder {
   private ContentInfo() {
      this.serverContext_ = ByteString.EMPTY;
      this.clientContext_ = ByteString.EMPTY;
      this.upContent_ = ByteString.EMPTY;
      this.historyCells_ = GeneratedMessage.emptyProtobufList();
      this.trackPoints_ = GeneratedMessage.emptyProtobufList();
      this.hisLocCtx_ = GeneratedMessage.emptyProtobufList();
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
         msg.historyCells_ = GeneratedMessage.mutableCopy(msg.historyCells_);
      }
      CollectionUtil.addAll(values, msg.historyCells_);
   }

   static void addTrackPoints(ContentInfo msg, TrackPoint value) {
      msg.getClass();
      value.getClass();

      if (!msg.trackPoints_.isModifiable()) {
         msg.trackPoints_ = GeneratedMessage.mutableCopy(msg.trackPoints_);
      }

      msg.trackPoints_.add(value);
   }

   static void addHisLocCtx(ContentInfo msg, TrackPoint value) {
      msg.getClass();
      value.getClass();

      if (!msg.hisLocCtx_.isModifiable()) {
         msg.hisLocCtx_ = GeneratedMessage.mutableCopy(msg.hisLocCtx_);
      }

      msg.hisLocCtx_.add(value);
   }

   @Override
   protected final Object dynamicMethod(GeneratedMessage.MethodToInvoke method, Object arg0, Object arg1) {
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
            return (newMessageInfo(DEFAULT_INSTANCE, "", objects));
         }
         case GET_DEFAULT_INSTANCE: {
            return (DEFAULT_INSTANCE);
         }
         case GET_PARSER: {
            MessageParser<ContentInfo> parser = PARSER;
            if (parser == null) {
               synchronized (ContentInfo.class) {
                  parser = PARSER;
                  if (parser == null) {
                     PARSER = parser = new GeneratedMessage.DefaultInstanceParser<>(DEFAULT_INSTANCE);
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
      GeneratedMessage.registerDefaultInstance(ContentInfo.class, DEFAULT_INSTANCE);
   }

   private static volatile MessageParser<ContentInfo> PARSER;
   public static final int SERVERCONTEXT_FIELD_NUMBER = 1;
   private ByteString serverContext_;
   public static final int CLIENTCONTEXT_FIELD_NUMBER = 2;
   private ByteString clientContext_;
   public static final int UPCONTENT_FIELD_NUMBER = 3;
   private ByteString upContent_;
   public static final int HISTORYCELLS_FIELD_NUMBER = 4;
   private RepeatedList<CellInfo2> historyCells_;
   public static final int TRACKPOINTS_FIELD_NUMBER = 5;
   private RepeatedList<TrackPoint> trackPoints_;
   public static final int HISLOCCTX_FIELD_NUMBER = 6;
   private RepeatedList<TrackPoint> hisLocCtx_;

   public static final class Builder extends GeneratedMessage.BuilderBase<ContentInfo, ContentInfo.Builder> implements MessageOrBuilder {
      private Builder() {
         super(DEFAULT_INSTANCE);
      }

      public ContentInfo.Builder setServerContext(ByteString value) {
         this.ensureMutable();
         ContentInfo.setServerContext(this.message, value);
         return (this);
      }

      public ContentInfo.Builder setClientContext(ByteString value) {
         this.ensureMutable();
         ContentInfo.setClientContext(this.message, value);
         return (this);
      }

      public ContentInfo.Builder setUpContent(ByteString value) {
         this.ensureMutable();
         ContentInfo.setUpContent(this.message, value);
         return (this);
      }

      public ContentInfo.Builder addAllHistoryCells(Iterable<? extends CellInfo2> values) {
         this.ensureMutable();
         ContentInfo.addAllHistoryCells(this.message, values);
         return (this);
      }

      public ContentInfo.Builder addTrackPoints(TrackPoint value) {
         this.ensureMutable();
         ContentInfo.addTrackPoints(this.message, value);
         return (this);
      }

      public ContentInfo.Builder addHisLocCtx(TrackPoint value) {
         this.ensureMutable();
         ContentInfo.addHisLocCtx(this.message, value);
         return (this);
      }
   }
}
