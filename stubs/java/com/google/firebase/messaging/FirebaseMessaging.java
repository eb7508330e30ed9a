// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase:firebase-messaging), which
// no registry serves. Topic subscriptions are kept in this process; getSubscribedTopics() (stand-in only:
// the real API cannot list them) lets a run see them. Messages to topics go out through the stub server's
// /fcm/send, not through this class.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final Set<String> topics = new TreeSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        String name = topicName(topic);
        if (name == null) return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        synchronized (topics) {
            topics.add(name);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        String name = topicName(topic);
        if (name == null) return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        synchronized (topics) {
            topics.remove(name);
        }
        return Tasks.forResult(null);
    }

    /** Stand-in only: the topics this device is subscribed to now. */
    public Set<String> getSubscribedTopics() {
        synchronized (topics) {
            return Collections.unmodifiableSet(new TreeSet<>(topics));
        }
    }

    /** "/topics/x" and "x" name the same topic; names are made of [a-zA-Z0-9-_.~%], 1 to 900 of them. */
    private static String topicName(String topic) {
        if (topic == null) return null;
        String name = topic.startsWith("/topics/") ? topic.substring("/topics/".length()) : topic;
        return name.matches("[a-zA-Z0-9-_.~%]{1,900}") ? name : null;
    }
}
