-- 游戏版本 (stand-in for the game script: just the version line)
version = "1.0.0"
