/*
 * Joins each decoded chunk from onData into comma-separated {"log":"…"} objects; transform emits
 * the buffer's bytes, stores them in data and resets.
 */
package com.welbelio;

/**
 * 日志内容加工器
 * 将收到的日志拼接为 {"log":...} 形式的片段，转换时输出并清空
 *
 */
public class LogBatchProcessor extends CipherChainStep{

    private StringBuilder buffer = new StringBuilder();
    private boolean first = true;

    public LogBatchProcessor(CipherChainStep next){
        super(next);
    }

    @Override
    protected byte[] transform(byte[] bytes) {
        byte[] result = EncodingUtil.toBytes(buffer.toString());
        super.data = result;
        first = true;
        buffer.delete(0, buffer.length());
        return result;
    }

    @Override
    public void onData(byte[] data) {
        String encoded = EncodingUtil.bytesToString(data);
        // A first chunk "a" then a second chunk "b" give {"log":"a"},{"log":"b"}.
        if(first){
            first = false;
        } else {
            buffer.append(",");
        }
        buffer.append("{\"log\":\"").append(encoded).append("\"}");
    }
}
