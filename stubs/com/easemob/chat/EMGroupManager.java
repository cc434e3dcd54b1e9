// Stand-in for the chat SDK's group manager: groups kept in memory, fetched from the chat server's
// groups, which the backend stand-in answers at /chat/groups (one group per class).
package com.easemob.chat;

import com.easemob.EMValueCallBack;
import com.easemob.exceptions.EaseMobException;
import com.qualatec.cloudcampus.net.NetConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();
    private final Map<String, EMGroup> groups = new LinkedHashMap<>();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /**
     * The listener is dropped, so no group event reaches it in this stub, unlike the chat SDK,
     * which calls registered listeners on group changes.
     */
    public void addGroupChangeListener(GroupChangeListener listener) {
    }

    public void removeGroupChangeListener(GroupChangeListener listener) {
    }

    /**
     * This does nothing here. Groups exist only after createOrUpdateLocalGroup or a server fetch.
     */
    public void loadAllGroups() {
    }

    public synchronized void createOrUpdateLocalGroup(EMGroup group) {
        groups.put(group.getGroupId(), group);
    }

    /** The groups the signed-in user belongs to. */
    public synchronized List<EMGroup> getAllGroups() {
        List<EMGroup> result = new ArrayList<>();
        for (EMGroup group : groups.values()) {
            if (group.getMembers().contains(EMChatManager.getInstance().currentUser)) {
                result.add(group);
            }
        }
        return result;
    }

    public synchronized EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    /** Reads the signed-in user's groups from the server, one line "id TAB name TAB member,member". */
    private void fetch() throws EaseMobException {
        String url = NetConfig.getServerUrl() + "/chat/groups?user=" + EMChatManager.getInstance().currentUser;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split("\t");
                createOrUpdateLocalGroup(new EMGroup(f[0], f[1], Arrays.asList(f[2].split(","))));
            }
        } catch (IOException e) {
            throw new EaseMobException(e.toString());
        }
    }

    public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        fetch();
        EMGroup group = getGroup(groupId);
        if (group == null) {
            throw new EaseMobException("group not found: " + groupId);
        }
        return group;
    }

    public void asyncGetGroupsFromServer(final EMValueCallBack<List<EMGroup>> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch();
                    callback.onSuccess(getAllGroups());
                } catch (EaseMobException e) {
                    callback.onError(-1, e.getMessage());
                }
            }
        }).start();
    }
}
