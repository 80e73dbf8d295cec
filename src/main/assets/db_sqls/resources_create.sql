-- The downloaded streams (MediaResourceDao), each of the video named by video_key.
CREATE TABLE resources (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    key TEXT NOT NULL UNIQUE,
    name TEXT,
    video_key TEXT,
    url TEXT,
    quality TEXT,
    ext TEXT,
    mimeType TEXT,
    avType INTEGER,
    codec TEXT,
    duration TEXT,
    durationSeconds INTEGER,
    fps INTEGER,
    width INTEGER,
    height INTEGER,
    bitrate INTEGER
);
-- Read view: each stream with the size (_size) and file (_data) of its download.
CREATE VIEW resource_info AS
    SELECT resources.*, downloads.totalSizeInBytes AS _size, downloads.localFilePath AS _data
    FROM resources LEFT JOIN downloads ON resources.key = downloads.key;
