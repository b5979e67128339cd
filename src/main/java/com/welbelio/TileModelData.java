package com.welbelio;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class TileModelData extends GeneratedMessageLite<TileModelData, TileModelData.Builder> implements MessageLiteOrBuilder {
  public static final int ADCODE_FIELD_NUMBER = 2;
  public static final int BYTEDATA_FIELD_NUMBER = 10;
  private static final TileModelData DEFAULT_INSTANCE;
  public static final int FILEMODEL_FIELD_NUMBER = 7;
  public static final int LINKID_FIELD_NUMBER = 1;
  public static final int MODELNAME_FIELD_NUMBER = 9;
  public static final int NOTMODIFIED_FIELD_NUMBER = 4;
  private static volatile Parser<TileModelData> PARSER = null;
  public static final int TEXTMODEL_FIELD_NUMBER = 8;
  public static final int TILEID_FIELD_NUMBER = 3;
  public static final int VERSION_FIELD_NUMBER = 5;
  public static final int YAWREJECTIDLIST_FIELD_NUMBER = 6;
  private long adcode_;
  private ByteString byteData_ = ByteString.EMPTY;
  private FileModel fileModel_;
  private String textModel_ = "";
  private String modelName_ = "";
  private long version_;
  private boolean notModified_;
  private long tileId_;
  private Internal.ProtobufList<String> yawRejectIdList_ = emptyProtobufList();
  private long linkId_;

  @Override // com.google.protobuf.GeneratedMessageLite
  protected final Object dynamicMethod(MethodToInvoke methodToInvoke, Object obj, Object obj2) {
    switch (methodToInvoke) {
      case NEW_MUTABLE_INSTANCE:
        return new TileModelData();
      case NEW_BUILDER:
        return new Builder();
      case BUILD_MESSAGE_INFO:
        return newMessageInfo(DEFAULT_INSTANCE, "\u0000\n\u0000\u0000\u0001\n\n\u0000\u0001\u0000\u0001\u0002\u0002\u0002\u0003\u0002\u0004\u0007\u0005\u0002\u0006\u021a\u0007\u0009\u0008\u0208\u0009\u0208\n\n", new Object[]{"linkId_", "adcode_", "tileId_", "notModified_", "version_", "yawRejectIdList_", "fileModel_", "textModel_", "modelName_", "byteData_"});
      case GET_DEFAULT_INSTANCE:
        return DEFAULT_INSTANCE;
      case GET_PARSER:
        Parser<TileModelData> messageParser = PARSER;
        if (messageParser == null) {
          synchronized (TileModelData.class) {
            messageParser = PARSER;
            if (messageParser == null) {
              messageParser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
              PARSER = messageParser;
            }
          }
        }
        return messageParser;
      case GET_MEMOIZED_IS_INITIALIZED:
        return (byte) 1;
      case SET_MEMOIZED_IS_INITIALIZED:
        return null;
      default:
        throw new UnsupportedOperationException();
    }
  }

  public final ByteString getByteData() {
    return this.byteData_;
  }

  public final String getModelName() {
    return this.modelName_;
  }

  public final boolean getNotModified() {
    return this.notModified_;
  }

  public final String getTextModel() {
    return this.textModel_;
  }

  public final long getVersion() {
    return this.version_;
  }

  static {
    TileModelData tileModelData = new TileModelData();
    DEFAULT_INSTANCE = tileModelData;
    registerDefaultInstance(TileModelData.class, tileModelData);
  }

  private TileModelData() {
  }

  public static final class Builder extends GeneratedMessageLite.Builder<TileModelData, Builder> implements MessageLiteOrBuilder {
    private Builder() {
      super(TileModelData.DEFAULT_INSTANCE);
    }
  }
}
