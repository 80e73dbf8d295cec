-- The videos whose streams are downloaded (VideoDao); resources refer to them by key.
CREATE TABLE videos (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    key TEXT NOT NULL UNIQUE,
    vid TEXT,
    title TEXT,
    source TEXT,
    watchLink TEXT,
    duration TEXT,
    durationSeconds INTEGER,
    resInfoUrl TEXT,
    thumbnailUrl TEXT,
    publishTime TEXT,
    announcer TEXT
);
