CREATE TABLE models (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT,
    tableName TEXT UNIQUE,
    modelClass TEXT,
    version INTEGER
);
CREATE TABLE downloads (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    key TEXT NOT NULL UNIQUE,
    title TEXT,
    url TEXT,
    localFilePath TEXT,
    totalSizeInBytes INTEGER,
    downloadedSizeInBytes INTEGER,
    downloadProgress INTEGER,
    downloadState INTEGER,
    downloadMode INTEGER,
    modelClass TEXT,
    startTime INTEGER,
    endTime INTEGER,
    connectNetworkUsedTime INTEGER,
    usedTime INTEGER,
    avgSpeed INTEGER,
    maxSpeed INTEGER,
    tryTimes INTEGER
);
CREATE TABLE simples (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    key TEXT UNIQUE,
    title TEXT,
    url TEXT,
    mime TEXT,
    ext TEXT
);
