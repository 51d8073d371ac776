package net.renretix.tomato.storage.bean;

/**
 * A tomato row of the old tomato.db, as TomatoDao.cursorToTomato reads it.
 */
public class Tomato {
    private long serverId;
    private String nickname;
    private String avatar;
    private String email;
    private String phone;
    private long createTime;
    private long updateTime;
    private int level;
    private int score;
    private int rank;
    private int coins;
    private int vip;
    private long lastLogin;
    private long expireTime;

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setLastLogin(long lastLogin) {
        this.lastLogin = lastLogin;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
