/*
 * Routes work from one looper thread to up to five upload sinks: an IntSink fed by the settings
 * slot and four ByteSinks fed by the upload, cache, pending and stats slots. start must run first.
 * It stores the shared TunnelState and creates only the sinks whose slot is non-null, so every
 * later call checks each sink for null. dispatch picks one sink by its numeric type, while pause,
 * resume, dispatchStatus and close make the same call on every sink present. handleCommand may
 * flush one sink and then runs the command on its own thread.
 */
package com.amap.location.tunnel2;

import com.amap.location.tunnel.TunnelSlots;
import com.amap.location.tunnel.command.Command;
import com.amap.location.tunnel.command.TunnelCommand;
import com.amap.location.tunnel.command.task.CommandRunnable;
import com.amap.location.tunnel.upload.channel.ByteSink;
import com.amap.location.tunnel.upload.channel.IntSink;
import com.amap.location.support.handler.AmapLooper;

import java.nio.charset.Charset;

public class TunnelDispatcher {

    /**
     * Shared with every sink and with each command runnable; dispatchStatus and handleCommand read
     * it, so they rely on start having stored it.
     */
    private TunnelState tunnelState;

    private IntSink intChannel;
    private ByteSink dataChannel;
    private ByteSink binaryChannel;
    private ByteSink textChannel;
    private ByteSink pingChannel;

    /**
     * Used only for the type 4 sink, which receives every String as UTF-8 bytes.
     */
    private static Charset charset = Charset.forName("UTF-8");

    /**
     * Any null argument returns before anything is stored, so no sink is created and the calls
     * that only touch sinks do nothing.
     */
    public void start(TunnelState tunnelState, TunnelSlots tunnelSlots, AmapLooper looper) {
        if (tunnelState == null || tunnelSlots == null || looper == null) {
            return;
        }
        this.tunnelState = tunnelState;

        //配置管道
        if (tunnelSlots.settings != null) {
            intChannel = new IntSink();
            intChannel.start(this.tunnelState, tunnelSlots.settings, looper);
        }
        //上传数据管道
        if (tunnelSlots.uploadData != null) {
            dataChannel = new ByteSink();
            // Each ByteSink gets the same int that dispatch uses to reach it, such as 2 here and
            // case 2 below; the cache slot's sink gets 5.
            dataChannel.start(this.tunnelState, tunnelSlots.uploadData, 2, looper);
        }

        if (tunnelSlots.cacheData != null) {
            pingChannel = new ByteSink();
            pingChannel.start(this.tunnelState, tunnelSlots.cacheData, 5, looper);
        }

        //上传单次待处理数据
        if (tunnelSlots.pendingData != null) {
            binaryChannel = new ByteSink();
            binaryChannel.start(this.tunnelState, tunnelSlots.pendingData, 3, looper);
        }
        //上传统计信息
        if (tunnelSlots.statsData != null) {
            textChannel = new ByteSink();
            textChannel.start(this.tunnelState, tunnelSlots.statsData, 4, looper);
        }

    }

    public void pause() {
        if (intChannel != null) {
            intChannel.pause();
        }
        if (dataChannel != null) {
            dataChannel.pause();
        }
        if (pingChannel != null) {
            pingChannel.pause();
        }
        if (binaryChannel != null) {
            binaryChannel.pause();
        }
        if (textChannel != null) {
            textChannel.pause();
        }
    }

    public void resume() {
        if (intChannel != null) {
            intChannel.resume();
        }
        if (dataChannel != null) {
            dataChannel.resume();
        }
        if (pingChannel != null) {
            pingChannel.resume();
        }
        if (binaryChannel != null) {
            binaryChannel.resume();
        }
        if (textChannel != null) {
            textChannel.resume();
        }
    }

    /**
     * tunnelType selects the sink, and arg2 is forwarded unchanged as the first send argument;
     * what is not read. obj must be a byte[] for types 2, 3 and 5 and a String for type 4, or the
     * cast throws. An unknown type or an absent sink drops the message. Example: dispatch(10, 4,
     * 7, "hi") sends 7 and the two UTF-8 bytes of "hi" to textChannel.
     */
    public void dispatch(int what, int tunnelType, int arg2, Object obj) {
        switch (tunnelType) {
            case 1:
                if (intChannel != null) {
                    intChannel.send(arg2);
                }
                break;
            case 2:
                if (dataChannel != null) {
                    dataChannel.send(arg2, (byte[]) obj);
                }
                break;
            case 5:
                if (pingChannel != null) {
                    pingChannel.send(arg2, (byte[]) obj);
                }
                break;
            case 3:
                if (binaryChannel != null) {
                    binaryChannel.send(arg2, (byte[]) obj);
                }
                break;
            case 4:
                if (textChannel != null) {
                    textChannel.send(arg2, ((String) obj).getBytes(charset));
                }
            default:
        }
    }

    public void dispatchStatus() {
        // Status is read once, so every sink is handed the same value.
        int status = tunnelState.getStatus();
        if (intChannel != null) {
            intChannel.onStatusChanged(status);
        }

        if (dataChannel != null) {
            dataChannel.onStatusChanged(status);
        }

        if (binaryChannel != null) {
            binaryChannel.onStatusChanged(status);
        }

        if (textChannel != null) {
            textChannel.onStatusChanged(status);
        }

        if (pingChannel != null) {
            pingChannel.onStatusChanged(status);
        }
    }

    public void close() {
        if (intChannel != null) {
            intChannel.close();
        }
        if (dataChannel != null) {
            dataChannel.close();
        }
        if (binaryChannel != null) {
            binaryChannel.close();
        }
        if (textChannel != null) {
            textChannel.close();
        }
        if (pingChannel != null) {
            pingChannel.close();
        }
    }

    /**
     * Runs on the work looper, but the command itself runs on a new thread named command_thread
     * for each call, so it does not block this looper.
     */
    public void handleCommand(final Command command) {
        if (!(command instanceof TunnelCommand)) {
            return;
        }
        //只有链接通畅时才进行处理
        if (tunnelState.getStatus() == 0) {
            return;
        }

        TunnelCommand tunnelCommand = (TunnelCommand) command;
        int type = tunnelCommand.getTunnelType();
        // Types 3 and 4 flush their sink on this thread before the command thread is created;
        // other types start the command without a flush.
        if (type == 3) {
            if (binaryChannel != null) {
                binaryChannel.flush();
            }
        } else if (type == 4) {
            if (textChannel != null) {
                textChannel.flush();
            }
        }
        new Thread(new CommandRunnable(tunnelState, tunnelCommand), "command_thread").start();
    }
}
